/*
 * Mutable property reference bound to one OpeningSession that, like ServicePropertyRef, reads and
 * writes its readerEvent field. Its name is decoded from three key characters and its signature
 * from two.
 */
package app.ble.gatt

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.reflect.KDeclarationContainer

class ServiceStatePropertyRef(receiver: OpeningSession) : MutablePropertyReference0(/* receiver = */ receiver) {

    override fun get(): Any? {
        return (receiver as OpeningSession).readerEvent
    }

    /**
     * A null value or one that is not a ReaderEvent makes the cast throw before any assignment.
     */
    override fun set(value: Any?) {
        (receiver as OpeningSession).readerEvent = value as ReaderEvent
    }

    override val name: String
        get() = StringDecoder.decodeWithThreeKeys(
            "",
            (CharKeyD.key() xor 0x13f10faa).toChar(),
            (CharKeyB.key() xor 0x26bf27ab).toChar(),
            (CharKeyB.key() xor 0x26bf2761).toChar()
        )

    override fun getOwner(): KDeclarationContainer = OpeningSession::class

    override fun getSignature(): String = StringDecoder.decodeWithTwoKeys(
        "",
        (CharKeyC.key() xor 0x6e682f12).toChar(),
        (CharKeyD.key() xor 0x13f10fc9).toChar()
    )
}
