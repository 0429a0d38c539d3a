/*
 * Room DAO for cached answers to custom fields. insert replaces any row it conflicts with, getById
 * returns null when no row has that id, and deleteOlderThan removes rows whose timestamp is
 * strictly below the given one.
 */
package com.dalteza.fusionapplication.data.model

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

/**
 * The cached answers to custom form fields (CustomFieldUserResponseDaoImpl runs the SQL).
 */
@Dao
interface CustomFieldUserResponseDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(response: CachedCustomFieldUserResponse)

    @Query("SELECT * from CachedCustomFieldUserResponse WHERE id = :id")
    suspend fun getById(id: String?): CachedCustomFieldUserResponse?

    @Query("DELETE FROM CachedCustomFieldUserResponse WHERE timestamp < :timestamp")
    fun deleteOlderThan(timestamp: Long)
}
