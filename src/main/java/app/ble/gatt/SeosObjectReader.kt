/*
 * Wraps a Seos input stream as a function; each invocation reads and returns the stream's next
 * object.
 */
package app.ble.gatt

import com.assaabloy.seos.access.domain.SeosInputStream
import com.assaabloy.seos.access.domain.SeosObject

class SeosObjectReader(private val stream: SeosInputStream) : () -> SeosObject {

    override fun invoke(): SeosObject {
        return stream.readObject()
    }
}
