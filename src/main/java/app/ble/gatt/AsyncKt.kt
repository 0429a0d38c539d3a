package app.ble.gatt

import android.os.AsyncTask
import java.util.concurrent.Executor

/**
 * Runs [call] on [AsyncTask.THREAD_POOL_EXECUTOR]. The callbacks are invoked on the main thread.
 */
fun <T> execute(call: () -> T, errorHandler: (Throwable) -> Unit, resultHandler: (T) -> Unit): AsyncTask<Void, Void, T> =
    execute(AsyncTask.THREAD_POOL_EXECUTOR, call, errorHandler, resultHandler)

/**
 * Builds an [AsyncTask] that runs [call] in the background. A non-null result is passed to
 * [resultHandler]; otherwise the exception thrown by [call] is passed to [errorHandler].
 */
fun <T> asyncTask(call: () -> T, errorHandler: (Throwable) -> Unit, resultHandler: (T) -> Unit): AsyncTask<Void, Void, T> =
    object : AsyncTask<Void, Void, T>() {
        private lateinit var error: Throwable

        public override fun doInBackground(vararg params: Void?): T? {
            return try {
                val value = call()
                value
            } catch (e: Throwable) {
                error = e
                null
            }
        }

        public override fun onPostExecute(result: T?) {
            result?.let { resultHandler(it) } ?: errorHandler(error)
        }
    }

fun <T> execute(executor: Executor, call: () -> T, errorHandler: (Throwable) -> Unit, resultHandler: (T) -> Unit): AsyncTask<Void, Void, T> =
    asyncTask(call, errorHandler, resultHandler).executeOnExecutor(executor)
