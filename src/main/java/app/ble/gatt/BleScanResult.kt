package app.ble.gatt

/**
 * One advertisement seen in a scan: the advertiser's address, its signal strength, the raw scan
 * record and when it was seen (ms). Instances are pooled: create() takes one from the pool and
 * recycle() gives it back once the result has been handled.
 */
class BleScanResult private constructor() {
    private var address: String = ""
    private var rssi: Int = 0
    private var record: ByteArray = ByteArray(0)
    private var timestampMs: Long = 0L

    fun deviceAddress(): String = address

    fun rssi(): Int = rssi

    fun scanRecord(): ByteArray = record

    fun timestamp(): Long = timestampMs

    fun recycle() {
        address = ""
        record = ByteArray(0)
        synchronized(pool) {
            if (pool.size < MAX_POOLED) pool.addLast(this)
        }
    }

    companion object {
        private const val MAX_POOLED = 10
        private val pool = ArrayDeque<BleScanResult>()

        @JvmStatic
        fun create(address: String, rssi: Int, scanRecord: ByteArray, timestampMs: Long): BleScanResult {
            val result = synchronized(pool) { pool.removeFirstOrNull() } ?: BleScanResult()
            result.address = address
            result.rssi = rssi
            result.record = scanRecord
            result.timestampMs = timestampMs
            return result
        }
    }
}

/** A scan result as the opening flow receives it. */
typealias ScanResult = BleScanResult
