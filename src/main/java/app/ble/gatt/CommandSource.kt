package app.ble.gatt

/** Where the APDUs of a reader session come from. */
enum class CommandSource {
    HCE;

    fun describe(): String = name
}
