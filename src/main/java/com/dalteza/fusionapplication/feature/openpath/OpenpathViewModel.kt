package com.dalteza.fusionapplication.feature.openpath

import android.app.Application
import android.content.Context
import android.content.Intent
import com.dalteza.fusionapplication.common.base.AppContextHolder
import com.dalteza.fusionapplication.data.model.Resource
import com.norvevik.mobileaccesscore.OpenpathForegroundService
import com.norvevik.mobileaccesscore.OpenpathItem
import com.norvevik.mobileaccesscore.OpenpathMobileAccessCore
import com.norvevik.mobileaccesscore.OpenpathRequestResponse
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * The app's Openpath-style manager, one per MobileAccessController (which hands it to the screens
 * through AppModule.provideOpenpathManager). It keeps the provisioned mobile token, publishes the
 * user sync state (time stamp, then the sync result as code and message) and the last error, and
 * runs the core's foreground service while scanning is enabled. As the core's event handler it
 * takes the user's doors the core reports after provisioning and the results of door unlocks.
 */
class OpenpathViewModel : OpenpathEventHandlerBase() {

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

    /** A door the provisioned user may open: its id and type as the core names them, and its state. */
    data class Door(val id: Int, val type: String, val name: String, val doorStatus: String?)

    private val doorsFlow = MutableStateFlow<List<Door>>(emptyList())
    /** The user's doors, as the last provisioning or sync gave them. */
    val doors: StateFlow<List<Door>> = doorsFlow

    /** Results of unlock requests, as the core reports them (null until the first one). */
    val unlockResult = MutableStateFlow<Resource<Door>?>(null)

    /** Takes the door list of a provisioning or sync reply. */
    fun setDoors(doors: List<Door>) {
        doorsFlow.value = doors
    }

    /** Records the new state of a door after an unlock. */
    fun updateDoorStatus(id: Int, type: String, doorStatus: String?) {
        doorsFlow.value = doorsFlow.value.map { if (it.id == id && it.type == type) it.copy(doorStatus = doorStatus) else it }
    }

    fun init(application: Application) {
        context = application.applicationContext
        val token = prefs()?.getString(TOKEN, null)
        if (!token.isNullOrEmpty()) {
            syncStateFlow.value = Pair(System.currentTimeMillis(), Resource.Success(Pair(0, "provisioned")))
            core()?.provision(token)
        }
    }

    /** Before init (the controller starts the core only in the foreground) the app context serves. */
    private fun appContext() = context ?: AppContextHolder.getInstance()?.appContext

    private fun prefs() = appContext()?.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /** The core, set up to report to this manager. */
    private fun core(): OpenpathMobileAccessCore? = appContext()?.let {
        OpenpathMobileAccessCore.getInstance().apply { init(it, this@OpenpathViewModel) }
    }

    /** Asks the core to open the door; the result arrives in [unlockResult]. */
    fun unlock(door: Door) {
        core()?.unlock(door.type, door.id)
    }

    override fun onItemsSet(items: ArrayList<OpenpathItem>) {
        setDoors(items.map { Door(it.itemId, it.itemType, it.name, it.state) })
    }

    override fun onUnlockResponse(response: OpenpathRequestResponse) {
        val door = doorsFlow.value.firstOrNull { it.id == response.itemId && it.type == response.itemType }
            ?: Door(response.itemId, response.itemType, "", null)
        unlockResult.value = if (response.error == null) Resource.Success(door.copy(doorStatus = response.state))
        else Resource.Error(IllegalStateException(response.error), door)
    }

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
        core()?.provision(token)
    }

    /** Forgets the token, unprovisions the core and stops the foreground service. */
    fun logout() {
        prefs()?.edit()?.remove(TOKEN)?.apply()
        core()?.unprovision()
        doorsFlow.value = emptyList()
        setForegroundService(false)
        syncStateFlow.value = Pair(System.currentTimeMillis(), Resource.Loading())
    }

    fun setForegroundService(enabled: Boolean) {
        val ctx = appContext() ?: return
        val intent = Intent(ctx, OpenpathForegroundService::class.java)
        if (enabled && isProvisioned()) ctx.startService(intent) else ctx.stopService(intent)
    }
}
