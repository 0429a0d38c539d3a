/*
 * Holds the id and collector of a collection row still marked processing. It maps them to a
 * ProcessingEventCollection carrying the same values.
 */
package app.telemetry.pending

import androidx.room.ColumnInfo
import event.ProcessingEventCollection

data class PendingProcessingEventCollectionQueryEntity(

    // PendingEventCollection

    @ColumnInfo(name = "id")
    val id: Long,

    // PendingEventCollection.collectorId (this is, collector name)
    @ColumnInfo(name = "collector")
    val collectorName: String,
) {
    fun toEntity() = ProcessingEventCollection(
        id = id,
        collectorId = collectorName
    )
}
