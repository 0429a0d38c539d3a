package app.ble.gatt

/** Passes a run of statistics events on, changed, merged or thinned out. */
interface SessionFilter {
    fun filterValid(iterable: Iterable<EventSource>): Iterable<EventSource>
}
