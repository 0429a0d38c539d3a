package app.ble.gatt

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.reflect.KDeclarationContainer

class ServiceStatePropertyRef(receiver: OpeningSession) : MutablePropertyReference0(/* receiver = */ receiver) {

    override fun get(): Any? {
        return (receiver as OpeningSession).readerEvent
    }

    override fun set(value: Any?) {
        (receiver as OpeningSession).readerEvent = value as ReaderEvent
    }

    override val name: String
        get() = u3bfu3bfu3bfu3bfu3bfu3d4u3d4.ѐѐѐ0450ѐ04500450(
            "",
            (u3acu3b2u3b2u3acu3acu3acu3ac.Ѐ0400Ѐ04000400Ѐ0400() xor 0x13f10faa).toChar(),
            (u3acu3acu3b2u3acu3acu3acu3ac.ЀЀ04000400ЀЀ0400() xor 0x26bf27ab).toChar(),
            (u3acu3acu3b2u3acu3acu3acu3ac.ЀЀ04000400ЀЀ0400() xor 0x26bf2761).toChar()
        )

    override fun getOwner(): KDeclarationContainer = OpeningSession::class

    override fun getSignature(): String = u3bfu3bfu3bfu3bfu3bfu3d4u3d4.ѐѐ0450ѐѐ04500450(
        "",
        (u3acu3acu3acu3b2u3acu3acu3ac.ЀЀ0400Ѐ0400Ѐ0400() xor 0x6e682f12).toChar(),
        (u3acu3b2u3b2u3acu3acu3acu3ac.Ѐ0400Ѐ04000400Ѐ0400() xor 0x13f10fc9).toChar()
    )
}
