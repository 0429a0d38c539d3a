package app.ble.gatt

/** A reader device seen in a scan, known by its Bluetooth address. */
interface CachedDevice {
    fun address(): String
}
