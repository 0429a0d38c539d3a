package app.ble.gatt

import android.content.Intent
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/** The BLE service's diagnostic log, written to its SLF4J logger (with the intent it handles). */
class DiagnosticLog private constructor(private val logger: Logger) {
    fun log(message: String, intent: Intent? = null) {
        logger.debug("{} {}", message, intent)
    }

    companion object {
        @JvmStatic
        val instance = DiagnosticLog(LoggerFactory.getLogger(DiagnosticLog::class.java))
    }
}

