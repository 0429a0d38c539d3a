package co.rallaro.telemetry.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Date

/**
 * One row per pending event and collector pair. processingAt, completedAt and lastErrorAt are
 * epoch milliseconds and stay null until that state is reached.
 */
@Entity(tableName = "pendingEventCollections")
data class PendingEventCollectionsEntity (
    @PrimaryKey(autoGenerate = true) val id: Long = 0L,
    @ColumnInfo(name = "pendingEventId") val pendingEventId: Long,
    @ColumnInfo(name = "collectorClass") val collectorClass: String,
    @ColumnInfo(name = "createdAt") val createdAt: Long,
    @ColumnInfo(name = "processingAt") val processingAt: Long? = null,
    @ColumnInfo(name = "completedAt") val completedAt: Long? = null,
    @ColumnInfo(name = "lastErrorAt") val lastErrorAt: Long? = null,
    @ColumnInfo(name = "errorCount") val errorCount: Long = 0
) {
    companion object Factory {
        /**
         * New rows start unprocessed, with no errors. The repository looks rows up by a
         * collector's javaClass.name, so pass that form of the name.
         */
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
