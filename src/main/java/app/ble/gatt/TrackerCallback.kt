package app.ble.gatt

/** Hands each statistics event that the tracker's plugins let through back to the tracker as its type. */
class TrackerCallback(private val tracker: KeyDataHandler) : (EventSource) -> Unit {
    override fun invoke(event: EventSource) {
        tracker.trackEventType(event.type)
    }
}
