package app.ble.gatt

import android.os.Handler
import android.os.Looper

/** The reader controller's side that runs a mode switch's callback once the switch holds its permits. */
interface BleSessionRegistry {
    val dispatcher: CallbackDispatcher

    /** The scan of the reader controller that a mode switch works on. */
    class SessionState(var scanTask: ScanTask? = null)
}

/** Runs callbacks on the main thread. */
class CallbackDispatcher(private val handler: Handler = Handler(Looper.getMainLooper())) {
    fun dispatch(task: Runnable) {
        handler.post(task)
    }
}

/** Gives the permits of a finished mode switch back and runs its callback. */
class AcquiredCallback(private val task: SemaphoreAcquireTask) : Runnable {
    override fun run() {
        task.semaphore.release(task.permitCount)
        task.onAcquired()
    }
}
