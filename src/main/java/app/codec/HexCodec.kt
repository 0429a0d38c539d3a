/*
 * Encodes raw bytes as lowercase hexadecimal characters without building intermediate strings.
 */
package app.codec

// ByteArray のスライスを lowercase hex CharArray へ変換
object HexCodec {
    private val hexDigits = charArrayOf(
        '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
        'a', 'b', 'c', 'd', 'e', 'f',
    )

    // data[startIndex..endIndex) を lowercase hex 文字列化
    fun toHexChars(data: ByteArray, startIndex: Int = 0, endIndex: Int = data.size): CharArray {
        // Each byte yields two characters, and an empty range gives an empty array.
        val out = CharArray((endIndex - startIndex) shl 1)
        var dst = 0
        for (i in startIndex until endIndex) {
            // Maps the signed byte into 0..255; for example, -1 becomes 255, which is written as
            // 'f', 'f'.
            val v = data[i].toInt().let { if (it < 0) it + 256 else it } and 0xFF
            out[dst++] = hexDigits[v ushr 4]
            out[dst++] = hexDigits[v and 0xF]
        }
        return out
    }
}
