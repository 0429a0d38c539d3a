package app.ble.gatt

/** Tells the session listener of one NFC session when the session opens and when it is complete. */
class NfcSessionHandle(private val listener: NfcSessionListener) {
    fun open() = listener.onNfcSessionOpened()

    fun activate() = listener.onNfcSessionOpened()

    fun complete() = listener.onNfcSessionCompleted()
}
