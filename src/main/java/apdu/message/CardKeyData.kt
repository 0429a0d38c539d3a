/*
 * Holds card key material and signatures; reading any field before it is set throws.
 */
package apdu.message

class CardKeyData {

    lateinit var diversifiedKeyInput: ByteArray

    lateinit var diversifiedKey: ByteArray

    lateinit var encCardData: ByteArray

    lateinit var signatures: Array<CredentialSignature>
}
