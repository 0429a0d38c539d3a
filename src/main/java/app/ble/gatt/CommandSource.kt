package app.ble.gatt

/** Where the APDUs of a reader session come from. */
enum class CommandSource {
    /** A reader talking to the HCE service over NFC. */
    HCE,

    /** A reader on its own connection (BLE or network) sending its commands itself. */
    DEFAULT;

    fun describe(): String = name
}
