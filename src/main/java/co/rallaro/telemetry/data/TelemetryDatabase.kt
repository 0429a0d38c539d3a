/*
 * Room database at schema version 1 that holds the pending events, registered collectors and
 * per-collector collection rows. It exposes one DAO for each kind of access, and the repository
 * uses rawQueryDao to run hand-built SQL such as deletes and VACUUM.
 */
package co.rallaro.telemetry.data

import androidx.room.Database
import androidx.room.RoomDatabase
import app.telemetry.pending.PendingEventCollectionDao
import app.telemetry.pending.PendingEventDao
import app.telemetry.pending.PendingEventPurgeDao
import app.telemetry.pending.RegisteredCollectorDao

@Database(
    entities = [
        PendingEventEntity::class,
        RegisteredCollectorEntity::class,
        PendingEventCollectionsEntity::class,
    ],
    version = 1,
)
abstract class TelemetryDatabase : RoomDatabase() {
    companion object;

    abstract fun registeredCollectorDao(): RegisteredCollectorDao
    abstract fun pendingEventCollectionsDao(): PendingEventCollectionDao
    abstract fun pendingEventDao(): PendingEventDao
    abstract fun rawQueryDao(): PendingEventPurgeDao
}
