package app.ble.gatt

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/** Runs the SDK's blocking work (network openings, semaphore waits) off the calling thread. */
object ServiceHelper {
    private val background: ExecutorService = Executors.newCachedThreadPool()

    @JvmStatic
    fun runInBackground(task: Runnable) {
        background.execute(task)
    }

    @JvmStatic
    fun runInBackground(task: () -> Unit) {
        background.execute(task)
    }
}
