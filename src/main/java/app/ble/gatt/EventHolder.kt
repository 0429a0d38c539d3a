package app.ble.gatt

import com.assaabloy.mobilekeys.api.MobileKeysApi

/**
 * The statistics handler under the names the event logger gives its calls: each of them is the
 * KeyDataHandler call of the same place.
 */
interface EventHolder : KeyDataHandler {
    fun onInit()

    fun logMessage(value: String)

    fun logCode(message: String, code: Int)

    fun onEvent(eventType: EventSource.EventType)

    fun dispatchEvent(holder: EventSource)

    override fun trackInit() = onInit()

    override fun trackEvent(eventName: String) = logMessage(eventName)

    override fun trackError(eventName: String, errorStatus: Int) = logCode(eventName, errorStatus)

    override fun trackEventType(eventType: EventSource.EventType) = onEvent(eventType)

    override fun trackEventSource(eventSource: EventSource) = dispatchEvent(eventSource)
}

/** Posts a statistics event onto the event bus of the device's mobile keys, once they are set up. */
class EventDispatch(private val event: EventSource) {
    fun execute() {
        val api = MobileKeysApi.getInstance()
        if (api.isInitialized) (api.mobileKeys as? MobileKeysHandle)?.dataStore()?.post(event)
    }
}

fun EventSource.dispatch(): EventDispatch = EventDispatch(this)
