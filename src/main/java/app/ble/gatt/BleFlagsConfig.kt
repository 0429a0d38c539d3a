package app.ble.gatt

/** How the GATT connection to a reader is made and tuned. */
interface BleFlagsConfig {
    val connectionPriority: Int

    fun autoConnect(): Boolean

    fun transportFlags(): Int

    fun physicalFlags(): Int

    fun shouldNegotiateMtu(): Boolean

    /** Whether this device needs its own connection handling ([DeviceFilter]). */
    enum class Mode { DEFAULT, DEVICE_SPECIFIC }

    /** When the connection priority is requested: with the connect request, or once connected. */
    enum class Priority { ON_CONNECT_REQUEST, ON_CONNECTED }
}
