/*
 * Looks up an Android system service by name through the wrapped Context.
 */
package app.ble.gatt

import android.content.Context

class ContextServiceRef(private val context: Context) : (String) -> Any? {
    override fun invoke(name: String) = context.getSystemService(name)
}
