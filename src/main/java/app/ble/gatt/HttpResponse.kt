package app.ble.gatt

/** A server's answer: the HTTP status and the body text, if any. */
class HttpResponse(val status: Int, val body: String?) {
    companion object {
        /** Statuses that are worth a line in the log: every failure. */
        @JvmStatic
        fun shouldLogStatus(status: Int): Boolean = status !in 200..299
    }
}
