package event

/** A pending event collection that a collector has marked as processing. */
data class ProcessingEventCollection(val id: Long, val collectorId: String) {
    val collectorName: String get() = collectorId
}
