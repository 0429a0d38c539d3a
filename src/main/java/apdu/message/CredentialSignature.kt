package apdu.message

/**
 * A signature over credential data, with the id of the key that made it.
 */
class CredentialSignature(val keyId: String, val signature: ByteArray)
