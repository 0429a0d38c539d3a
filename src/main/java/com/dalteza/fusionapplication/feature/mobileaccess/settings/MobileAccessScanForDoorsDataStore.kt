/*
 * Stores boolean flags by key in a Preferences DataStore file named scan_for_doors. Reads go
 * through getFlowFromDataStore, which treats missing keys as true; getValueFromDataStore takes
 * that flow's first value on an IO coroutine and passes it to a callback, while saveToDataStore
 * suspends until the write finishes.
 */
package com.dalteza.fusionapplication.feature.mobileaccess.settings

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.preferencesDataStore
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import timber.log.Timber

class MobileAccessScanForDoorsDataStore(context: Context) {

    private val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "scan_for_doors")

    private val dataStore: DataStore<Preferences> = context.dataStore

    fun getFlowFromDataStore(key: String): Flow<Boolean> {
        return dataStore.data
            .catch { exception ->
                // Read failures fall back to empty preferences; anything else is only logged
                if (exception is IOException) {
                    emit(emptyPreferences())
                } else {
                    // The catch operator swallows this error too, so the flow then completes
                    // without emitting.
                    Timber.e(exception, "read error")
                }
            }
            .map { prefs ->
                // Scanning is enabled unless explicitly stored otherwise
                prefs[key.booleanKey()] ?: true
            }

    }

    fun getValueFromDataStore(key: String, action: (Boolean) -> Unit) {
        // Each call builds a fresh scope on the IO dispatcher, so action runs on a background
        // thread.
        val scope = CoroutineScope(Dispatchers.IO)
        scope.launch {
            // firstOrNull yields null when the flow completes empty, as after a logged non-IO read
            // error, and that also becomes true.
            val value = getFlowFromDataStore(key).firstOrNull()
            action(value ?: true)
        }
    }

    fun String.booleanKey(): Preferences.Key<Boolean> = booleanPreferencesKey(this)

    suspend fun saveToDataStore(key: String, value: Boolean) {
        dataStore.edit {
            // The string becomes the same boolean key the reader builds, so both sides must use
            // the exact same name.
            it[key.booleanKey()] = value
        }
    }
}
