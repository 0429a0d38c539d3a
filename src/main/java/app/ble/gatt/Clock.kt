package app.ble.gatt

/** Tells the time in milliseconds. */
fun interface Clock {
    fun now(): Long
}
