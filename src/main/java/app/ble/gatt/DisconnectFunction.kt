/*
 * Wraps a TransactionSession as a zero-argument function object, so that calling invoke closes
 * that session. The reflection members report a name, a signature string and TransactionSession as
 * the declaring class.
 */
package app.ble.gatt

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReference
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer as DeclarationContainer

// Bound reference to a no-argument method of TransactionSession.
class DisconnectFunction(receiver: TransactionSession) : FunctionReference(0, receiver), Function0<Any?> {
    override val name: String get() = StringDecoder.decode3("", (CharKeyB.key2() xor 0x26bf2716).toChar(), (XorKeyA.key3() xor 0x4199d207).toChar(), (CharKeyB.key2() xor 0x26bf2762).toChar())
    /**
     * The owner is resolved from TransactionSession's Java class, which matches the receiver type
     * fixed by the constructor.
     */
    override fun getOwner(): DeclarationContainer = Reflection.getOrCreateKotlinClass(TransactionSession::class.java)
    override fun getSignature(): String = StringDecoder.decode2("", (CharKeyD.key1() xor 0x6e682f81).toChar(), (XorKeyA.key3() xor 0x4199d28f).toChar())

    override fun invoke() {
        disconnect()
    }

    /**
     * Casts the bound receiver back to TransactionSession; the cast holds because the constructor
     * accepts only that type.
     */
    fun disconnect() {
        (receiver as TransactionSession).close()
    }
}
