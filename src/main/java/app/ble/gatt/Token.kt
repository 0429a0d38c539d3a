package app.ble.gatt

/** The statistics event of a renewed session token, which belongs with the session before it. */
class Token(val tokenBlob: String?, val albaKey: String?) : EventSource(EventType.TOKEN)
