/*
 * Room-backed TelemetryRepository that queues events and tracks, for each event and collector
 * pair, a collection row moving through processing, completed or error states. The mark methods
 * share one path: they look up the first matching row by event id and collector class name, copy
 * it with new timestamps and update it, and they log any failure instead of throwing. Collectors
 * are registered by name with a bounded retry on database locks. purgeEvents and deleteOldEvents
 * trim the tables, the first wholesale and the second only for fully collected events.
 */
package co.rallaro.telemetry.data

import android.database.sqlite.SQLiteDatabaseLockedException
import androidx.sqlite.db.SimpleSQLiteQuery
import event.Event
import event.EventCollector
import event.PendingEventCollection
import event.ProcessingEventCollection
import event.TelemetryRepository
import java.util.Date
import kotlinx.coroutines.delay
import app.telemetry.pending.PendingEventDao
import timber.log.Timber

class TelemetryRepositoryImpl(private val database: TelemetryDatabase) : TelemetryRepository {
    companion object;

    /**
     * Each read runs the query again and maps the rows; nothing is cached, and the getter is not
     * suspending, so it blocks the calling thread.
     */
    override val registeredCollectors: List<PendingEventCollection>
        get() = database.pendingEventCollectionsDao().getCollectorQueries().map { it.toEntity() }

    override suspend fun purgeEvents(maxErrorCollection: Int) {
        reportCollectorsWithMaxErrorCollectionReached(maxErrorCollection)

        // Get how many error events the clears below remove
        val deletedElementsCount = database.pendingEventCollectionsDao().countCollections(maxErrorCollection)

        if (deletedElementsCount > 0) {
            Timber.i("Purged $deletedElementsCount error events.")
        }

        // clear() takes no arguments, so nothing here limits the deletion to the rows counted with
        // maxErrorCollection; the count only feeds the log line above.
        database.pendingEventCollectionsDao().clear()
        database.pendingEventDao().clear()
        // VACUUM rebuilds the SQLite file so the space freed by the deletes is returned to the
        // file system.
        database.rawQueryDao().purge(SimpleSQLiteQuery("VACUUM"))
    }

    /**
     * Drops events every collector has taken, but the newest [eventsToKeep]; events a collector
     * has not taken yet stay queued. (purgeEvents, by contrast, clears the whole queue.)
     */
    override suspend fun deleteOldEvents(eventsToKeep: Int) {
        // An event is deleted only if it has at least one completed row, no unfinished row, and is
        // not among the newest eventsToKeep ids. Example: ids 1 to 10, id 3 still has an
        // uncompleted row, eventsToKeep = 4; ids 7 to 10 survive the limit, 3 survives as
        // unfinished, and 1, 2, 4, 5 and 6 go. An event with no collection rows fails the first
        // condition and stays.
        database.rawQueryDao().purge(
            SimpleSQLiteQuery(
                "DELETE FROM pending_events WHERE id IN (SELECT pending_event_id FROM pending_event_collections WHERE completed_at IS NOT NULL)" +
                    " AND id NOT IN (SELECT pending_event_id FROM pending_event_collections WHERE completed_at IS NULL)" +
                    " AND id NOT IN (SELECT id FROM pending_events ORDER BY id DESC LIMIT ?)",
                arrayOf<Any>(eventsToKeep),
            )
        )
        // The entities declare no foreign key, so collection rows left pointing at deleted events
        // must be removed by hand.
        database.rawQueryDao().purge(
            SimpleSQLiteQuery("DELETE FROM pending_event_collections WHERE pending_event_id NOT IN (SELECT id FROM pending_events)")
        )
    }

    override fun markEventAsProcessing(
        pendingEventId: Long,
        collector: EventCollector,
    ) {
        // Any exception is caught and logged, so callers never learn that the update failed.
        try {
            // Rows are matched by the collector's runtime class name, which must equal the name
            // stored when the row was created.
            val pendingEventCollection = findPendingEventCollection(pendingEventId, collector.javaClass.name)

            // Only processingAt changes; completedAt, lastErrorAt and errorCount keep their
            // values.
            if (pendingEventCollection != null) {
                // Set processing timestamp
                @Suppress("NAME_SHADOWING") val pendingEventCollection = pendingEventCollection.copy(processingAt = Date().time)
                // Save to the database
                database.pendingEventCollectionsDao().update(pendingEventCollection)
            } else {
                Timber.e(
                    RuntimeException(
                        "Can not mark event as processing. " +
                                "There are no pending collections with pending event id $pendingEventId and collector $collector"
                    )
                )
            }
        } catch (e: Exception) {
            Timber.e(e, "Can not mark event as processing.")
        }
    }

    override fun getPendingEvents(processingExpiredElapsed: Long): List<ProcessingEventCollection> {
        // Example: with now = 100000 and processingExpiredElapsed = 30000, the cutoff is 70000;
        // the DAO query decides how this compares with processing_at.
        val stuckProcessingCutoffTime = Date().time - processingExpiredElapsed

        return database
            .pendingEventCollectionsDao()
            .findProcessingQueries(stuckProcessingCutoffTime)
            .map { it.toEntity() }
    }

    /**
     * Delegates by class name so both error entry points share one update path.
     */
    override fun markCollectorError(pendingEventId: Long, collector: EventCollector) {
        // Find the pending collection and clear the processing status. Log the error and increment count
        markCollectorErrorByName(pendingEventId, collector.javaClass.name)
    }

    override fun markEventAsCollected(pendingEventId: Long, collector: EventCollector) {
        try {
            val pendingEventCollection = findPendingEventCollection(pendingEventId, collector.javaClass.name)

            // Clearing processingAt together with setting completedAt leaves the row out of any
            // processing-state check.
            if (pendingEventCollection != null) {
                // Set completed at timestamp
                // Clear processing timestamp
                @Suppress("NAME_SHADOWING") val pendingEventCollection = pendingEventCollection.copy(completedAt = Date().time, processingAt = null)
                // Save to the database
                database.pendingEventCollectionsDao().update(pendingEventCollection)
            } else {
                Timber.e(
                    RuntimeException(
                        "Can not mark event as collected. " +
                                "There are no pending collections with pending event id $pendingEventId and collector ${collector::class.java.name}"
                    )
                )
            }
        } catch (e: Exception) {
            Timber.e(e, "Can not mark event as collected.")
        }
    }

    override suspend fun saveEvent(event: Event) {
        PendingEventDao.registerPendingEvent(database, event)
    }

    override suspend fun registerCollector(collectorName: String) {
        registerCollectorWithRetry(collectorName)
    }

    override fun markCollectorErrorByName(pendingEventId: Long, collectorName: String) {
        try {
            val pendingEventCollection = findPendingEventCollection(pendingEventId, collectorName)

            // The error count is read from the fetched row and written back plus one; the event
            // stays uncompleted so it can be handed out again.
            if (pendingEventCollection != null) {
                // Set last error timestamp
                // Clear processing timestamp
                // Increment error count
                @Suppress("NAME_SHADOWING") val pendingEventCollection = pendingEventCollection.copy(
                    lastErrorAt = Date().time,
                    processingAt = null,
                    errorCount = pendingEventCollection.errorCount + 1,
                )
                // Save to the database
                database.pendingEventCollectionsDao().update(pendingEventCollection)
            } else {
                Timber.e(
                    RuntimeException(
                        "Can not mark event as error. " +
                                "There are no pending collections with pending event id $pendingEventId and collector $collectorName"
                    )
                )
            }
        } catch (e: Exception) {
            Timber.e(e, "Can not mark event as error.")
        }
    }

    /**
     * Nothing shown makes the event and collector pair unique, so when several rows match, only
     * the first returned by the DAO is used.
     */
    private fun findPendingEventCollection(pendingEventId: Long, collectorClassName: String): PendingEventCollectionsEntity? {
        val pendingCollections = database.pendingEventCollectionsDao().findCollections(
            pendingEventId = pendingEventId,
            collectorClassName = collectorClassName,
        )

        return pendingCollections.firstOrNull()
    }

    /**
     * Each lock failure waits 250 ms and recurses with one fewer try. With the default 5, at most
     * five inserts are attempted, about 1.25 s is spent waiting, and the call with 0 logs and
     * gives up.
     */
    private suspend fun registerCollectorWithRetry(collectorName: String, tries: Int = 5) {
        if (tries <= 0) {
            Timber.d("Could not register collector $collectorName")

            return
        }

        // Checked on every attempt, so a row inserted meanwhile by another writer ends the loop
        // without a duplicate insert.
        val exists = database
            .registeredCollectorDao()
            .exists(collectorName)

        if (exists) {
            return
        }

        try {
            database
                .registeredCollectorDao()
                .insert(RegisteredCollectorEntity(className = collectorName))

            return
        } catch (e: SQLiteDatabaseLockedException) {
            Timber.w("registerCollector=$e")
            delay(timeMillis = 250L) // sleeps the coroutine for 250ms
        }

        registerCollectorWithRetry(collectorName, tries = tries - 1)
    }

    /**
     * Logs only; the rows themselves are deleted by the clears in purgeEvents.
     */
    private suspend fun reportCollectorsWithMaxErrorCollectionReached(maxErrorCollection: Int) {
        val errorCollectors = database.pendingEventCollectionsDao().findCollectorNames(maxErrorCollection)

        if (errorCollectors.isNotEmpty()) {
            // Report the collectors whose collection count has reached [maxErrorCollection]
            Timber.d("The following collectors have reported they reached the maximum number of errors. The pending events for them will be purged. $errorCollectors")
        }
    }
}
