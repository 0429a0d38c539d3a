package apdu.message

import app.security.crypto.KeyManager

interface CardSession {

    val keyId: String

    /**
     * @return the serial number for this session
     */
    val serialNumber: String

    /**
     * @return the keyset
     */
    val keyset: KeyManager

    val cardId: String?

    val readerId: String

}
