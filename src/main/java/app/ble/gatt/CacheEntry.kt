package app.ble.gatt

/** The statistics event of a reader session, with the token and key it was opened with. */
data class CacheEntry(val tokenBlob: String?, val albaKey: String?) : EventSource(EventType.SESSION)
