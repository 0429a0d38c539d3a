/*
 * Declares key operations addressed by alias: generating a key pair, signing and verifying,
 * fetching a secret key and encrypting with it, and checking whether a key of a given AlKeyType
 * exists. Every method except getPublicKeyBytes is declared to throw AlSecurityException.
 */
package app.security.crypto

import com.allegion.alsecurity.enums.AlKeyType
import com.allegion.alsecurity.exceptions.AlSecurityException
import java.security.KeyPair
import java.security.interfaces.ECPublicKey
import javax.crypto.SecretKey

interface KeyManager {
    // Keypair management
    @Throws(AlSecurityException::class)
    fun generateKeyPair(alias: String): KeyPair
    /**
     * Unlike the other members, this takes the key object itself rather than an alias.
     */
    fun getPublicKeyBytes(publicKey: ECPublicKey): ByteArray
    @Throws(AlSecurityException::class)
    fun sign(payload: ByteArray, alias: String): ByteArray
    @Throws(AlSecurityException::class)
    fun verify(payload: ByteArray, alias: String): Boolean

    // Symmetric aliased management
    @Throws(AlSecurityException::class)
    fun getSecretKey(alias: String): SecretKey
    @Throws(AlSecurityException::class)
    fun encrypt(data: ByteArray, alias: String): ByteArray

    // Utils
    @Throws(AlSecurityException::class)
    fun hasKey(keyType: AlKeyType, alias: String): Boolean
}
