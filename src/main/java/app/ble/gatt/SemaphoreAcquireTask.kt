package app.ble.gatt

import java.util.concurrent.Semaphore

class SemaphoreAcquireTask(
        val target     : BleSessionRegistry,
        val semaphore  : Semaphore,
        val permitCount: Int,
        val onAcquired : () -> Unit
    ) : () -> Unit {
    override fun invoke() {
        acquireAndRun()
    }

    // Blocks until the permits are available, then hands the callback to the registry's dispatcher.
    fun acquireAndRun() {
        semaphore.acquire(permitCount)
        target.dispatcher.dispatch(AcquiredCallback(this))
    }
}
