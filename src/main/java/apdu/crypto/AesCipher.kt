/*
 * Encrypts bytes with AES in CBC mode. encrypt forwards to transform, which picks the JCA
 * transformation from the padding type and gets a new Cipher on each call. It initialises that
 * Cipher for encryption with the key and IV, then runs doFinal over all the data.
 */
package apdu.crypto

import app.security.crypto.SymmetricCipher
import com.allegion.alsecurity.enums.AlPaddingType
import com.allegion.alsecurity.exceptions.AlSecurityException
import java.security.GeneralSecurityException
import javax.crypto.Cipher
import javax.crypto.SecretKey
import javax.crypto.spec.IvParameterSpec

/**
 * AES in CBC mode, with or without PKCS#7 padding.
 */
class AesCipher : SymmetricCipher {

    @Throws(AlSecurityException::class)
    fun encrypt(key: SecretKey, data: ByteArray, padding: AlPaddingType, iv: ByteArray): ByteArray =
        transform(key, data, padding, iv)

    @Throws(AlSecurityException::class)
    override fun transform(key: SecretKey, data: ByteArray, padding: AlPaddingType, iv: ByteArray): ByteArray = try {
        // Only NO_PADDING selects the unpadded mode; any other padding type gets PKCS5Padding.
        val mode = if (padding == AlPaddingType.NO_PADDING) "AES/CBC/NoPadding" else "AES/CBC/PKCS5Padding"
        Cipher.getInstance(mode).run {
            init(Cipher.ENCRYPT_MODE, key, IvParameterSpec(iv))
            doFinal(data)
        }
    } catch (e: GeneralSecurityException) {
        // Any JCA failure surfaces as AlSecurityException with the cause kept, for example an IV
        // that is not 16 bytes or unpadded data whose length is not a multiple of 16.
        throw AlSecurityException("AES encryption failed", e)
    }
}
