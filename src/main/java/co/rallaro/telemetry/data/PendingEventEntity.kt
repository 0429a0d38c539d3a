/*
 * Room row that stores one event as a JSON string with its creation time in epoch milliseconds.
 * The factory serializes the event with the default kotlinx.serialization Json instance, and the
 * created_at index serves lookups by age.
 */
package co.rallaro.telemetry.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import event.Event
import java.util.Date
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

@Entity(tableName = "pending_events", indices = [Index("created_at")])
data class PendingEventEntity (
    @PrimaryKey(autoGenerate = true) val id: Long = 0L,
    @ColumnInfo(name = "created_at") val createdAt: Long,
    @ColumnInfo(name = "event_data") val eventData: String
) {
    companion object Factory {
        fun create(event: Event): PendingEventEntity {
            val eventDate = Date()

            val eventData = Json.encodeToString(event)

            return PendingEventEntity(
                createdAt = eventDate.time,
                eventData = eventData,
            )
        }
    }
}
