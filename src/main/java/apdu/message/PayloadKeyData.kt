/*
 * Collects payload key data one field at a time; isComplete reports whether all four lateinit
 * fields have been set.
 */
package apdu.message

class PayloadKeyData {

    lateinit var tmpKey: ByteArray

    lateinit var encPayload: ByteArray

    lateinit var signatures: Array<CredentialSignature>

    lateinit var authData: ByteArray

    fun isComplete(): Boolean {
        return this::tmpKey.isInitialized && this::encPayload.isInitialized && this::signatures.isInitialized && this::authData.isInitialized
    }
}
