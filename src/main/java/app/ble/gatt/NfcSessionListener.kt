package app.ble.gatt

/** Hears when an NFC session with a reader opens and when it is complete. */
interface NfcSessionListener {
    fun onNfcSessionOpened()

    fun onNfcSessionCompleted()
}
