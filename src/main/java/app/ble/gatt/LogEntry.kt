package app.ble.gatt

/** An entry for the SDK's diagnostic log. */
open class LogEntry

/** Stored data could not be encrypted or decrypted. */
class StorageErrorEntry(val reason: Reason) : LogEntry() {
    enum class Reason { ENCRYPTION_FAILED, DECRYPTION_FAILED }
}

/** A stored key was found invalid. */
class InvalidKeyEntry : LogEntry()

/** Hears the diagnostic log entries. */
fun interface LogEntryListener {
    fun onLogEntry(entry: LogEntry)
}

/** The mobile-keys object's face that hands out the diagnostic log listener. */
interface InternalMobileKeys {
    fun eventListener(): LogEntryListener?
}
