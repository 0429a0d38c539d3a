/*
 * Declares one operation that transforms a byte array using a secret key, a padding type and an
 * initialization vector, and may throw AlSecurityException.
 */
package app.security.crypto

import com.allegion.alsecurity.enums.AlPaddingType
import com.allegion.alsecurity.exceptions.AlSecurityException
import javax.crypto.SecretKey

interface SymmetricCipher {
    @Throws(AlSecurityException::class)
    fun transform(key: SecretKey, data: ByteArray, padding: AlPaddingType, iv: ByteArray): ByteArray
}
