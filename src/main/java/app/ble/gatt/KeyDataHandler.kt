package app.ble.gatt

/** Takes the SDK's usage and statistics events; a handler keeps the kinds it has a use for. */
interface KeyDataHandler {
    fun trackInit() {}

    fun trackEvent(eventName: String) {}

    fun trackError(eventName: String, errorStatus: Int) {}

    fun trackEventType(eventType: EventSource.EventType) {}

    fun trackEventSource(eventSource: EventSource) {}
}
