/*
 * Keeps users' custom-field answers in a local database so they can be read back later, and
 * separately removes entries more than thirty days old. The database work runs off the calling
 * thread: reads suspend on the IO dispatcher, writes run fire-and-forget in GlobalScope, and
 * cleanup runs on the shared HostDatabase executor.
 */
package com.dalteza.fusionapplication.data.repository

import com.dalteza.fusionapplication.data.ApiRequest
import com.dalteza.fusionapplication.data.HostDatabase
import com.dalteza.fusionapplication.data.model.CachedCustomFieldUserResponse
import com.dalteza.fusionapplication.data.model.CustomFieldUserResponseDao
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Repository for handling the cached Custom Fields User Responses
 */
class CustomFieldsRepository(private val customFieldsDao: CustomFieldUserResponseDao) :
    ApiRequest() {

    /**
     * Schedule a cleanup task to delete stale custom fields responses from the database.
     */
    fun scheduleStaleCleanup() {
        // Returns at once, and the delete runs later on the executor thread.
        HostDatabase.executor.execute { this.deleteStaleResponses() }
    }

    private fun deleteStaleResponses() {
        // Calendar.add rolls over month and year boundaries, so on 10 January the cutoff lands on
        // 11 December at the same time of day.
        val someTimeAgo = Calendar.getInstance()
            .apply { add(Calendar.DAY_OF_YEAR, -30) } // Objects older than 30 days
            .timeInMillis
        customFieldsDao.deleteOlderThan(someTimeAgo)
    }

    suspend fun getSavedResponseForField(fieldId: String): String? = withContext(Dispatchers.IO) {
        val cachedCustomFieldUserResponse = customFieldsDao.getById(fieldId)
        // Returns null when no row matches fieldId, and also when the stored data is null.
        return@withContext cachedCustomFieldUserResponse?.data
    }

    fun saveResponseForField(fieldId: String, response: String) {
        // Returns before the insert runs, and the caller gets no handle to wait for it or to see
        // its errors.
        GlobalScope.launch(context = Dispatchers.IO) {
            val newCachedResponse = CachedCustomFieldUserResponse(
                id = "$fieldId",
                data = response,
                timestamp = Calendar.getInstance().timeInMillis
            )
            customFieldsDao.insert(newCachedResponse)
        }
    }
}
