package app.ble.gatt

/** Passes a statistics event on, changed or not, or drops it by answering null. */
interface EventFilter {
    fun filter(event: EventSource): EventSource?
}
