package apdu.command

import com.allegion.accessnfccredential.exception.AlAPDUMessageValidationException

/**
 * An ISO 7816-4 command APDU: CLA INS P1 P2, then an optional short Lc with its data and an
 * optional Le. Anything shorter than the header or with a data length that does not fit is
 * rejected.
 */
class ApduCommand(private val raw: ByteArray) {
    private val dataOffset: Int
    private val dataLength: Int

    init {
        if (raw.size < 4) {
            throw AlAPDUMessageValidationException("APDU shorter than its header")
        }
        when {
            raw.size <= 5 -> {
                dataOffset = 4
                dataLength = 0
            }
            else -> {
                val lc = raw[4].toInt() and 0xFF
                if (lc == 0 || raw.size != 5 + lc && raw.size != 6 + lc) {
                    throw AlAPDUMessageValidationException("APDU length does not match Lc")
                }
                dataOffset = 5
                dataLength = lc
            }
        }
    }

    fun data(): ByteArray = raw.copyOfRange(dataOffset, dataOffset + dataLength)
}
