package app.ble.gatt

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/** A named worker thread on which the reader controller runs its tasks one after the other. */
class ReaderWorker private constructor(name: String) {
    private val worker: ExecutorService = Executors.newSingleThreadExecutor { task -> Thread(task, name) }

    fun submitTask(task: Runnable) {
        worker.execute(task)
    }

    fun shutdown() {
        worker.shutdown()
    }

    companion object {
        @JvmStatic
        fun forName(name: String): ReaderWorker = ReaderWorker(name)
    }
}
