package app.ble.gatt

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.reflect.KDeclarationContainer

class ServicePropertyRef(receiver: OpeningSession) : MutablePropertyReference0(/* receiver = */ receiver) {

    override fun get(): Any? {
        return (receiver as OpeningSession).readerEvent
    }

    override fun set(value: Any?) {
        (receiver as OpeningSession).readerEvent = value as ReaderEvent
    }

    override val name: String
        get() = u3bfu3bfu3bfu3bfu3bfu3d4u3d4.ѐѐѐ0450ѐ04500450(
            "",
            (u3acu3acu3b2u3acu3acu3acu3ac.ЀЀ04000400ЀЀ0400() xor 0x26bf277b).toChar(),
            (u3acu3b2u3b2u3acu3acu3acu3ac.Ѐ0400Ѐ04000400Ѐ0400() xor 0x13f10f69).toChar(),
            (u3acu3b2u3b2u3acu3acu3acu3ac.Ѐ0400Ѐ04000400Ѐ0400() xor 0x13f10fc9).toChar()
        )

    override fun getOwner(): KDeclarationContainer = OpeningSession::class

    override fun getSignature(): String = u3bfu3bfu3bfu3bfu3bfu3d4u3d4.ѐѐѐ0450ѐ04500450(
        "",
        (u3acu3acu3acu3b2u3acu3acu3ac.ЀЀ0400Ѐ0400Ѐ0400() xor 0x6e682f29).toChar(),
        (u3acu3b2u3b2u3acu3acu3acu3ac.Ѐ0400Ѐ04000400Ѐ0400() xor 0x13f10fc0).toChar(),
        (u3acu3acu3b2u3acu3acu3acu3ac.ЀЀ04000400ЀЀ0400() xor 0x26bf2762).toChar()
    )
}
