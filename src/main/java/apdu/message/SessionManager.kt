package apdu.message

import javax.crypto.SecretKey

/**
 * Holds the key of the card session in progress, if any.
 */
enum class SessionManager {
    INSTANCE;

    @Volatile
    private var key: SecretKey? = null

    fun sessionKey(): SecretKey? = key

    fun startSession(sessionKey: SecretKey) {
        key = sessionKey
    }
}
