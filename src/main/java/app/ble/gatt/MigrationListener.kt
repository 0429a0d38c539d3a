package app.ble.gatt

/** Hears the statistics events that a migration run produces. */
fun interface MigrationListener {
    fun onEvent(event: EventSource)
}
