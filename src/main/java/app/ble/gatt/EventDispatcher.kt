package app.ble.gatt

/** Decides which error statuses of the app identified by [token] become statistics events. */
class EventDispatcher(token: String, packageName: String) {
    /** Every failure status is recorded; 0 is success. */
    fun shouldRecord(errorStatus: Int): Boolean = errorStatus != 0
}
