/*
 * Builds an encrypted response from a payload: the payload is encrypted under the SessionManager
 * session key, then a MAC computed over that ciphertext is appended, then the success status word.
 */
package apdu.message

import com.allegion.accessnfccredential.exception.AlNFCComponentException
import com.allegion.alsecurity.enums.AlPaddingType
import apdu.command.StatusWord
import apdu.crypto.AesCipher
import apdu.crypto.MacCalculator
import timber.log.Timber

class SessionEncryptedMessage constructor(rawMessage: ByteArray, private val payload: MessagePayload) : BaseApduMessage(rawMessage) {

    //region Methods

    fun encryptPayload(): ByteArray? {
        try {

            // A missing key throws here, but the catch below logs it, so the caller gets null.
            val sessionKey = SessionManager.INSTANCE.sessionKey()
                ?: throw AlNFCComponentException("Unable to get session key.")

            val ciphertext = AesCipher().encrypt(sessionKey, payload.toBytes(), AlPaddingType.NO_PADDING, ByteArray(16))
            val mac = MacCalculator(sessionKey).calculate(ciphertext)
            return ciphertext + mac + StatusWord.SUCCESS.bytes()

        } catch (e: Exception) {
            Timber.e("ERROR: " + e.message)
        }

        return null
    }

    //endregion
}
