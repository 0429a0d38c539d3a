/*
 * Runs a caller-built raw SQLite query and returns its integer result.
 */
package app.telemetry.pending

import androidx.room.Dao
import androidx.room.RawQuery
import androidx.sqlite.db.SupportSQLiteQuery

@Dao
interface PendingEventPurgeDao {

    @RawQuery
    suspend fun purge(query: SupportSQLiteQuery): Int
}
