package hidevents

/**
 * Told by the HID service what its mobile-keys SDK reports: event 2 carries a startup code
 * (1000 = start-up complete), event 3 a result code (1001 = the service has nothing to do).
 */
interface HidServiceListener {
    fun onHidEvent(event: Int, resultCode: Int)
}
