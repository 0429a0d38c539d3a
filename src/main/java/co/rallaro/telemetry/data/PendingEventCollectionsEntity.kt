/*
 * Room row that tracks one collector's handling of one pending event, keyed by the event id and
 * the collector's class name. Its nullable epoch-millisecond timestamps record processing,
 * completion and the last error, alongside a running error count. The factory stamps the current
 * time as createdAt and leaves every other state field empty, so a new row starts as not yet
 * taken.
 */
package co.rallaro.telemetry.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import java.util.Date

@Entity(tableName = "pending_event_collections", indices = [Index("completed_at"), Index("last_error_at")])
data class PendingEventCollectionsEntity (
    @PrimaryKey(autoGenerate = true) val id: Long = 0L,
    @ColumnInfo(name = "pending_event_id") val pendingEventId: Long,
    @ColumnInfo(name = "collector") val collectorClass: String,
    @ColumnInfo(name = "created_at") val createdAt: Long,
    @ColumnInfo(name = "processing_at") val processingAt: Long? = null,
    @ColumnInfo(name = "completed_at") val completedAt: Long? = null,
    @ColumnInfo(name = "last_error_at") val lastErrorAt: Long? = null,
    @ColumnInfo(name = "error_count") val errorCount: Long = 0
) {
    companion object Factory {
        fun create(pendingEventId: Long, collectorClassName: String): PendingEventCollectionsEntity {
            val now: Long = Date().time

            return PendingEventCollectionsEntity(
                pendingEventId = pendingEventId,
                collectorClass = collectorClassName,
                createdAt = now,
                completedAt = null,
                lastErrorAt = null,
                errorCount = 0,
            )
        }
    }
}
