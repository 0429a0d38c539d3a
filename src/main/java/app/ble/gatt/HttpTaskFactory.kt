/*
 * Wraps a request and a parser in an AsyncTask. The request and the parsing run in the background.
 * Unless the result is null, it reaches onResult on the main thread.
 */
package app.ble.gatt

import android.os.AsyncTask

/** Builds the background tasks that send a request, read its answer and hand the result on. */
object HttpTaskFactory {
    @JvmStatic
    fun <T> createTask(
        request: () -> HttpResponse,
        parser: (HttpResponse) -> T?,
        onResult: (T) -> Unit,
    ): AsyncTask<Void, Void, T?> = HttpTask(request, parser, onResult)

    @Suppress("DEPRECATION")
    private class HttpTask<T>(
        private val request: () -> HttpResponse,
        private val parser: (HttpResponse) -> T?,
        private val onResult: (T) -> Unit,
    ) : AsyncTask<Void, Void, T?>() {
        @Deprecated("AsyncTask")
        override fun doInBackground(vararg params: Void?): T? =
            try {
                // A failed request becomes null, so onResult is then never called; other
                // exceptions are not caught here.
                parser(request())
            } catch (e: HttpException) {
                null
            }

        @Deprecated("AsyncTask")
        override fun onPostExecute(result: T?) {
            // A parser that answers null also ends the task without a call, as ResponseParser does
            // for a non-2xx status.
            if (result != null) onResult(result)
        }
    }
}
