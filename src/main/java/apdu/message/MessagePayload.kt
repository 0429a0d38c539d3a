package apdu.message

/**
 * Plain content of a message that a card session encrypts.
 */
interface MessagePayload {
    fun toBytes(): ByteArray
}
