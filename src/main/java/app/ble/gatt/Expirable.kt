package app.ble.gatt

/** The kinds of counted statistics values ([BaseKey]). */
interface Expirable {
    enum class Type { KEY_A, KEY_B }
}
