package app.ble.gatt

import com.assaabloy.seos.access.domain.SeosInputStream
import com.assaabloy.seos.access.domain.SeosTag

/**
 * The data objects of a command's payload (BER-TLV), read through a dynamic authentication
 * template (7C) when the payload is wrapped in one.
 */
class CommandPayload private constructor(private val objects: Map<SeosTag, ByteArray>) {

    fun hasTag(tag: SeosTag): Boolean = objects.containsKey(tag)

    fun tagValue(tag: SeosTag): ByteArray =
        objects[tag]?.clone() ?: throw NoSuchElementException(tag.toString())

    companion object {
        private const val TEMPLATE = 0x7C

        /** ISO 7816-4 dynamic authentication data objects: challenge, response, exponential. */
        @JvmField val tagA = SeosTag(0x81)
        @JvmField val tagB = SeosTag(0x82)
        @JvmField val tagC = SeosTag(0x85)

        @JvmStatic
        fun parse(data: ByteArray): CommandPayload {
            val objects = LinkedHashMap<SeosTag, ByteArray>()
            val stream = SeosInputStream(data)
            while (true) {
                val obj = stream.readObject() ?: break
                if (obj.seosTag().tag() == TEMPLATE) {
                    objects.putAll(parse(obj.seosData()).objects)
                } else {
                    objects[obj.seosTag()] = obj.seosData()
                }
            }
            return CommandPayload(objects)
        }
    }
}

/** Class name and message of an error, for the APDU log. */
internal fun Throwable.toDisplayString(): String = javaClass.simpleName + ": " + message

/** Tag and value of a data object, for the APDU log. */
internal fun com.assaabloy.seos.access.domain.SeosObject.toDisplayString(): String = toString()
