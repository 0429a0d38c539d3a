/*
 * Wraps resource.read() as a function that can seed generateSequence.
 */
package app.ble.gatt

import com.assaabloy.mobilekeys.api.SeosResource

internal class ResourceReader(private val resource: SeosResource) : () -> Any? {
    override fun invoke(): Any? {
        return resource.read()
    }
}
