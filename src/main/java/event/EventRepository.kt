package event

/**
 * The telemetry store as the use cases see it: pending events per collector and their state.
 */
interface EventRepository {
    suspend fun insertEvent(event: Event)
    suspend fun addCollector(collectorName: String)
    suspend fun deleteOldEvents(eventsToKeep: Int)
    fun getPendingEvents(): List<PendingEventCollection>
    fun getStuckEvents(processingExpiredElapsed: Long): List<ProcessingEventCollection>
    fun resetEvent(pendingEventId: Long, collectorName: String)
    fun markProcessing(pendingEventId: Long, collector: TelemetryCollector)
    fun markCollected(pendingEventId: Long, collector: TelemetryCollector)
    fun markFailed(pendingEventId: Long, collector: TelemetryCollector)
}
