/*
 * Maps a store's own method names onto EventRepository. Each default override forwards one
 * EventRepository call to a matching abstract method, so an implementation writes only the
 * abstract methods.
 */
package event

/**
 * The Room-backed telemetry store; it serves the use cases' [EventRepository] calls.
 */
interface TelemetryRepository : EventRepository {
    val registeredCollectors: List<PendingEventCollection>
    suspend fun purgeEvents(maxErrorCollection: Int)
    fun markEventAsProcessing(pendingEventId: Long, collector: EventCollector)
    fun getPendingEvents(processingExpiredElapsed: Long): List<ProcessingEventCollection>
    fun markCollectorError(pendingEventId: Long, collector: EventCollector)
    fun markEventAsCollected(pendingEventId: Long, collector: EventCollector)
    suspend fun saveEvent(event: Event)
    suspend fun registerCollector(collectorName: String)
    fun markCollectorErrorByName(pendingEventId: Long, collectorName: String)

    override suspend fun insertEvent(event: Event) = saveEvent(event)
    override suspend fun addCollector(collectorName: String) = registerCollector(collectorName)
    /**
     * Returns registeredCollectors, which holds pending event-collector pairs rather than a list
     * of collectors.
     */
    override fun getPendingEvents(): List<PendingEventCollection> = registeredCollectors
    /**
     * This resolves to the overload that takes the elapsed limit, not to the no-argument
     * getPendingEvents above.
     */
    override fun getStuckEvents(processingExpiredElapsed: Long) = getPendingEvents(processingExpiredElapsed)
    /**
     * A stuck event is reset by marking its collector failed by name.
     */
    override fun resetEvent(pendingEventId: Long, collectorName: String) = markCollectorErrorByName(pendingEventId, collectorName)
    override fun markProcessing(pendingEventId: Long, collector: TelemetryCollector) = markEventAsProcessing(pendingEventId, collector)
    override fun markCollected(pendingEventId: Long, collector: TelemetryCollector) = markEventAsCollected(pendingEventId, collector)
    override fun markFailed(pendingEventId: Long, collector: TelemetryCollector) = markCollectorError(pendingEventId, collector)
}
