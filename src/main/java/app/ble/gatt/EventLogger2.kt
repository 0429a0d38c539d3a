package app.ble.gatt

import android.content.Intent
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/** The BLE service's diagnostic log, written to its SLF4J logger (with the intent it handles). */
class EventLogger2 private constructor(private val logger: Logger) {
    fun log(message: String, intent: Intent? = null) {
        logger.debug("{} {}", message, intent)
    }

    companion object {
        @JvmStatic
        val instance = EventLogger2(LoggerFactory.getLogger(EventLogger2::class.java))
    }
}

/** The same diagnostic log under the name the service's stop call uses. */
typealias DiagnosticLog = EventLogger2
