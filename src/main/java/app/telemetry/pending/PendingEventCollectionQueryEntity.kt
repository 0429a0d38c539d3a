/*
 * Holds one row from the batch join, with the collection id, collector name and event JSON.
 * toEntity turns it into a PendingEventCollection by decoding that JSON into an Event.
 */
package app.telemetry.pending

import androidx.room.ColumnInfo
import event.Event
import event.PendingEventCollection
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

data class PendingEventCollectionQueryEntity(

    // PendingEventCollection

    @ColumnInfo(name = "id")
    val id: Long,

    // PendingEventCollection.collectorId (this is, collector name)
    @ColumnInfo(name = "collector")
    val collectorName: String,

    // Event
    @ColumnInfo(name = "event_data")
    val eventData: String

) {

    @OptIn(ExperimentalSerializationApi::class)
    fun toEntity(): PendingEventCollection {

        // If the text is not valid JSON for Event, kotlinx.serialization throws here.
        val event = Json.decodeFromString<Event>(eventData)
        return PendingEventCollection(
            id = id,
            event = event,
            collectorId = collectorName
        )
    }
}
