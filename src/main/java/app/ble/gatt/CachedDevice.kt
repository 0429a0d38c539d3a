package app.ble.gatt

/** A reader device seen in a scan, known by its Bluetooth address. */
interface CachedDevice {
    fun address(): String

    /** Its signal and when it was last seen. */
    fun scanInfo(): ScanInfo

    /** What it advertised last. */
    fun advertisementData(): AdvertisementData

    /** Takes a new sighting; the signal counts as changed only beyond rssiSensitivity dBm. */
    fun update(scan: BleScanResult, data: AdvertisementData, rssiSensitivity: Int)
}

/** A device's signal strength (null before the first sighting) and the time it was last seen (ms). */
class ScanInfo {
    private var rssi: Int? = null
    private var lastSeenMs: Long = 0L

    fun signalStrength(): Int? = rssi

    fun lastSeen(): Long = lastSeenMs

    /** Records a sighting; true when the signal moved by more than the sensitivity. */
    fun update(newRssi: Int, seenAtMs: Long, sensitivity: Int): Boolean {
        lastSeenMs = seenAtMs
        val old = rssi
        if (old != null && Math.abs(newRssi - old) <= sensitivity) return false
        rssi = newRssi
        return true
    }
}
