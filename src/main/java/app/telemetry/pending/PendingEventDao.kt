/*
 * Room access for stored events. A companion helper records a new event and queues it for every
 * collector registered at that moment.
 */
package app.telemetry.pending

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import co.rallaro.telemetry.data.PendingEventCollectionsEntity
import co.rallaro.telemetry.data.PendingEventEntity
import co.rallaro.telemetry.data.TelemetryDatabase
import event.Event

@Dao
interface PendingEventDao {

    @Insert
    suspend fun insert(entity: PendingEventEntity): Long

    @Query("DELETE FROM pending_events")
    suspend fun clear()

    companion object {

        // The id that insert returns becomes the event key for each collection row.
        suspend fun registerPendingEvent(database: TelemetryDatabase, event: Event) {
            val eventEntity = PendingEventEntity.create(event)
            val eventId = database.pendingEventDao().insert(eventEntity)

            // Only collectors registered now get a row for this event. With none registered, the
            // event is stored without any rows.
            database.registeredCollectorDao().getCollectorNames().forEach { collectorClassName ->
                val pendingEventCollectionEntity = PendingEventCollectionsEntity.create(
                    eventId,
                    collectorClassName
                )
                database.pendingEventCollectionsDao().insert(pendingEventCollectionEntity)
            }
        }
    }
}
