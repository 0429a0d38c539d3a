package app.ble.gatt

/** A reader session's side of an APDU exchange: the channel it answers on and the source of its commands. */
interface ApduTransport {
    fun getChannel(): ApduChannel

    fun getEngineConfig(): CommandSource
}
