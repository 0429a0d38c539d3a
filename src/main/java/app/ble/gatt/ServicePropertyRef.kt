/*
 * Mutable property reference bound to one OpeningSession whose get and set read and write its
 * readerEvent field directly. The name and signature strings are produced on each access by
 * StringDecoder from key characters.
 */
package app.ble.gatt

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.reflect.KDeclarationContainer

class ServicePropertyRef(receiver: OpeningSession) : MutablePropertyReference0(/* receiver = */ receiver) {

    override fun get(): Any? {
        return (receiver as OpeningSession).readerEvent
    }

    /**
     * A null value or one that is not a ReaderEvent makes the cast throw, leaving readerEvent
     * unchanged.
     */
    override fun set(value: Any?) {
        (receiver as OpeningSession).readerEvent = value as ReaderEvent
    }

    override val name: String
        get() = StringDecoder.decodeWithThreeKeys(
            "",
            (CharKeyB.key() xor 0x26bf277b).toChar(),
            (CharKeyD.key() xor 0x13f10f69).toChar(),
            (CharKeyD.key() xor 0x13f10fc9).toChar()
        )

    override fun getOwner(): KDeclarationContainer = OpeningSession::class

    override fun getSignature(): String = StringDecoder.decodeWithThreeKeys(
        "",
        (CharKeyC.key() xor 0x6e682f29).toChar(),
        (CharKeyD.key() xor 0x13f10fc0).toChar(),
        (CharKeyB.key() xor 0x26bf2762).toChar()
    )
}
