package app.ble.gatt

/** The data exchange of one GATT connection: what is still to be written and what came in. */
interface GattSession {
    fun open(device: CachedDevice): Boolean

    fun close()

    fun hasPending(): Boolean

    fun nextPending(): ByteArray

    fun onDataReceived()

    fun queueWrite(data: ByteArray)

    fun updateMtu(mtu: Int)
}
