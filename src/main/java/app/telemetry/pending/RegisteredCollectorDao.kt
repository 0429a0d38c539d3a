/*
 * Room access to registered collector names. These decide which collectors get a collection row
 * for each new event.
 */
package app.telemetry.pending

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import co.rallaro.telemetry.data.RegisteredCollectorEntity

@Dao
interface RegisteredCollectorDao {

    /**
     * Returns true when at least one row has this name.
     */
    @Query("SELECT EXISTS(SELECT 1 FROM registered_collectors WHERE name = :className)")
    suspend fun exists(className: String): Boolean

    @Query("SELECT name FROM registered_collectors")
    suspend fun getCollectorNames(): List<String>

    @Insert
    suspend fun insert(entity: RegisteredCollectorEntity): Long
}
