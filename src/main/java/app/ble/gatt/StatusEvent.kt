package app.ble.gatt

/** The statistics event of a failed SDK call, carrying its error status. */
class StatusEvent(val errorStatus: Int) : EventSource(EventType.ERROR)
