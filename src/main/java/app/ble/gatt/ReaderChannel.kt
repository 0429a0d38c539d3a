package app.ble.gatt

/** A channel that exchanges APDUs with the mobile key's applet on behalf of a reader. */
interface ReaderChannel {
    fun getAtr(): String?

    fun getMaxLength(): Int

    fun isSessionOpen(): Boolean

    fun duplicate(): ReaderChannel

    fun isReady(): Boolean

    fun readBack(): ByteArray?

    fun transceive(command: ByteArray): ByteArray
}
