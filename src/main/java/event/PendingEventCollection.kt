package event

/** A pending event waiting for one collector. */
data class PendingEventCollection(val id: Long, val event: Event, val collectorId: String) {
    val collectorName: String get() = collectorId
}
