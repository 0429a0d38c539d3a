package app.ble.gatt

/** A statistics event: its type and the named values it carries. */
open class EventSource(eventType: EventType, vararg metadata: Pair<String, Any?>) {
    val type: EventType = eventType
    val payload: Map<String, Any?> = linkedMapOf(*metadata)

    fun eventType(): EventType = type

    override fun toString(): String = "$type$payload"

    enum class EventType {
        ERROR,
        ApiError,
        INDOOR_OPENING,
        MIGRATION_APPLIED,
        MIGRATION_FAILED,
        STEP_FAILED,
        SESSION,
        TOKEN;

        fun eventName(): String = name

        fun key(): String = name
    }
}

/** The failure events of the opening and migration workflows are plain statistics events. */
typealias WorkflowException = EventSource

typealias ApiFailure = EventSource
