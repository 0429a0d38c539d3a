package com.dalteza.fusionapplication.feature.openpath

import android.app.Application
import android.content.Context
import android.content.Intent
import com.dalteza.fusionapplication.data.model.Resource
import com.norvevik.mobileaccesscore.OpenpathForegroundService
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * The app's Openpath-style manager, one per MobileAccessController (which hands it to the screens
 * through AppModule.provideOpenpathManager). It keeps the provisioned mobile token, publishes the
 * user sync state (time stamp, then the sync result as code and message) and the last error, and
 * runs the core's foreground service while scanning is enabled.
 */
class OpenpathViewModel {

    companion object {
        /** Preference key of the Openpath "scan for doors" switch (MobileAccessScanForDoorsDataStore). */
        const val OPENPATH_KEY = "openpath"
        private const val PREFS = "openpath_manager"
        private const val TOKEN = "mobile_token"
    }

    private var context: Context? = null

    private val syncStateFlow =
        MutableStateFlow<Pair<Long, Resource<Pair<Int, String>>>>(Pair(0L, Resource.Loading()))
    val syncState: StateFlow<Pair<Long, Resource<Pair<Int, String>>>> = syncStateFlow

    private val errorMessageFlow = MutableStateFlow("")
    val errorMessage: StateFlow<String> = errorMessageFlow

    fun init(application: Application) {
        context = application.applicationContext
        if (isProvisioned()) {
            syncStateFlow.value = Pair(System.currentTimeMillis(), Resource.Success(Pair(0, "provisioned")))
        }
    }

    private fun prefs() = context?.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    fun isProvisioned(): Boolean = !prefs()?.getString(TOKEN, null).isNullOrEmpty()

    /** Stores the token the host's getMobileToken gave and reports the user as synced. */
    fun provisionToken(token: String) {
        val prefs = prefs()
        if (prefs == null) {
            errorMessageFlow.value = "Openpath is not initialised"
            syncStateFlow.value = Pair(System.currentTimeMillis(), Resource.Error(IllegalStateException(errorMessageFlow.value)))
            return
        }
        prefs.edit().putString(TOKEN, token).apply()
        errorMessageFlow.value = ""
        syncStateFlow.value = Pair(System.currentTimeMillis(), Resource.Success(Pair(0, "provisioned")))
    }

    /** Forgets the token and stops the foreground service. */
    fun logout() {
        prefs()?.edit()?.remove(TOKEN)?.apply()
        setForegroundService(false)
        syncStateFlow.value = Pair(System.currentTimeMillis(), Resource.Loading())
    }

    fun setForegroundService(enabled: Boolean) {
        val ctx = context ?: return
        val intent = Intent(ctx, OpenpathForegroundService::class.java)
        if (enabled && isProvisioned()) ctx.startService(intent) else ctx.stopService(intent)
    }
}
