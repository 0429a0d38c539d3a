package apdu.command

/**
 * The two-byte status that ends a response APDU.
 */
enum class StatusWord(private val sw1: Int, private val sw2: Int) {
    SUCCESS(0x90, 0x00);

    fun bytes(): ByteArray = byteArrayOf(sw1.toByte(), sw2.toByte())
}
