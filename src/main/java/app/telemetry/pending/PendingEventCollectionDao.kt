/*
 * Room access for per-collector collection rows. Each row links one stored event to one collector
 * and tracks processing_at, completed_at and error_count. Workers fetch batches of up to 100 rows
 * that have not started, with their event JSON. They then change rows with update, and remove them
 * with delete or clear.
 */
package app.telemetry.pending

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import co.rallaro.telemetry.data.PendingEventCollectionsEntity

@Dao
interface PendingEventCollectionDao {

    @Query("SELECT * FROM pending_event_collections WHERE pending_event_id = :pendingEventId AND collector = :collectorClassName")
    fun findCollections(pendingEventId: Long, collectorClassName: String): List<PendingEventCollectionsEntity>

    /**
     * Each collector name appears once, capped at limit names.
     */
    @Query("SELECT DISTINCT collector FROM pending_event_collections LIMIT :limit")
    suspend fun findCollectorNames(limit: Int): List<String>

    /**
     * A row that conflicts with an existing one is skipped silently, not replaced or raised.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insert(collection: PendingEventCollectionsEntity)

    /**
     * Finds rows whose processing began before the given time, up to 100, so they can be handled
     * again.
     */
    @Query("SELECT id, collector FROM pending_event_collections WHERE processing_at IS NOT NULL AND processing_at < :processingAt LIMIT 100")
    fun findProcessingQueries(processingAt: Long): List<PendingProcessingEventCollectionQueryEntity>

    @Update
    fun update(collection: PendingEventCollectionsEntity)

    @Delete
    fun delete(collection: PendingEventCollectionsEntity)

    @Query("DELETE FROM pending_event_collections")
    suspend fun clear()

    /**
     * Counts only rows still below the error cap; rows at or above it are left out.
     */
    @Query("SELECT COUNT(*) FROM pending_event_collections WHERE error_count < :maxErrorCount")
    suspend fun countCollections(maxErrorCount: Int): Int

    /**
     * The join pairs each unstarted, uncompleted row with its event JSON, oldest id first, in
     * batches of 100.
     */
    @Transaction
    @Query(
        """
        SELECT pending_event_collections.id, event_data, collector FROM pending_event_collections
        INNER JOIN pending_events ON pending_events.id = pending_event_collections.pending_event_id
        WHERE completed_at IS NULL AND processing_at IS NULL
        ORDER BY pending_event_collections.id ASC
        LIMIT 100
        """
    )
    fun getCollectorQueries(): List<PendingEventCollectionQueryEntity>
}
