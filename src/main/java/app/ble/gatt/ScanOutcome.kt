package app.ble.gatt

/** What came of handing a scan result to the opening trigger. */
interface SessionHandle {
    fun containsOutcome(vararg outcomes: ScanOutcome): Boolean
}

/** The outcome of one scan result: opened, to be retried, failed, or nothing to do. */
enum class ScanOutcome : SessionHandle {
    OPENED,
    RETRY,
    FAILED,
    NONE;

    override fun containsOutcome(vararg outcomes: ScanOutcome): Boolean = this in outcomes
}
