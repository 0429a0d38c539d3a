/*
 * Implements EventHolder with empty handlers for init, messages, codes and events, so these calls
 * do nothing; only dispatchEvent does work, by running the dispatcher that the given EventSource
 * returns.
 */
package app.ble.gatt

import org.slf4j.LoggerFactory

class EventLogger : EventHolder {
    private val logger = LoggerFactory.getLogger(EventLogger::class.java)!!

    override fun onInit() {
    }

    override fun logMessage(value: String) {
    }

    override fun logCode(message: String, code: Int) {
    }

    override fun onEvent(eventType: EventSource.EventType) {
    }

    override fun dispatchEvent(holder: EventSource) {
        val dispatcher = holder.dispatch()
        dispatcher.execute()
    }
}
