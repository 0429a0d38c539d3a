/*
 * Each call returns a new Handler bound to the calling thread's Looper.
 */
package app.ble.gatt

import android.os.Handler

object MainHandlerProvider : () -> Handler {
    override fun invoke() = Handler()
}
