package com.dalteza.fusionapplication.feature.openpath

import android.content.Context
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asLiveData
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.common.consts.AppConsts
import com.dalteza.fusionapplication.data.model.Resource
import com.dalteza.fusionapplication.feature.mobileaccess.BaseMobileAccessViewModel
import com.dalteza.fusionapplication.feature.mobileaccess.items.MobileAccessButtonItem
import com.dalteza.fusionapplication.feature.mobileaccess.items.MobileAccessItem
import com.dalteza.fusionapplication.feature.mobileaccess.items.SyncStatusItem
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import ui.adapter.ViewBindingItem

/**
 * The Openpath-style door list: the device checks of [BaseMobileAccessViewModel] first; once they
 * pass, the user's sync state and the doors [manager] holds, or a contact-support row when there
 * are none. A tap on a door asks the manager to unlock it; unlock results come from the manager and
 * [handleUnlock] records a door's new state.
 */
class OpenpathListDoorViewModel(
    private val manager: OpenpathViewModel,
    context: Context
) : BaseMobileAccessViewModel(context.resources) {

    private fun deviceError(icon: Int, title: String, message: String) =
        MobileAccessItem(ResourcesCompat.getDrawable(resources, icon, null), title, message)

    private val bluetoothName = resources.getString(R.string.mobile_access_bluetooth)
    private val locationName = resources.getString(R.string.mobile_access_location_service)

    override val bluetoothItem = deviceError(
        R.drawable.ic_elevator_bluetooth,
        resources.getString(R.string.mobile_access_enable_service, bluetoothName),
        resources.getString(R.string.mobile_access_error_service_text, bluetoothName)
    )
    override val locationItem = deviceError(
        R.drawable.ic_elevator_location_service,
        resources.getString(R.string.mobile_access_enable_service, locationName),
        resources.getString(R.string.mobile_access_error_service_text, locationName)
    )
    override val locationFgPermission = deviceError(
        R.drawable.ic_elevator_location_service,
        resources.getString(R.string.mobile_access_enable_service, locationName),
        resources.getString(R.string.location_fg_permission_msg)
    )
    override val locationBgPermission = deviceError(
        R.drawable.ic_elevator_location_service,
        resources.getString(R.string.mobile_access_enable_service, locationName),
        resources.getString(R.string.location_bg_permission_msg)
    )

    /** Posted by the contact-support row shown when the user has no doors. */
    val troubleRegisteringEvent = MutableLiveData<Unit>()

    private val syncStatusItem = SyncStatusItem { manager.syncState.value }

    private val contactSupportItem = MobileAccessButtonItem(
        "openpathContactSupport", resources.getString(R.string.mobile_access_contact_support)
    ) { troubleRegisteringEvent.postValue(Unit) }

    override val doorItems: LiveData<List<ViewBindingItem<*>>> = combine(
        bleStateFlow, locationEnabledFlow, requiredPermissionsFlow, manager.doors
    ) { bleEnabled, locationEnabled, permissions, doors ->
        when {
            // Ranked like the other door lists: Bluetooth, then location, then permissions.
            !bleEnabled -> listOf(bluetoothItem, bluetoothButton)
            !locationEnabled -> listOf(locationItem, locationButton)
            permissions.contentEquals(AppConsts.locationPermissions) -> listOf(locationFgPermission, settingsButton)
            permissions.contentEquals(AppConsts.backgroundLocationPermissions) -> listOf(locationBgPermission, settingsButton)
            doors.isEmpty() -> listOf(syncStatusItem, contactSupportItem)
            else -> listOf<ViewBindingItem<*>>(syncStatusItem) + doors.map { door ->
                OpenpathDoorItem(door) { manager.unlock(door) }
            }
        }
    }.asLiveData()

    /** The manager's unlock results; nothing is emitted before the first unlock. */
    val unlockResult: LiveData<Resource<OpenpathViewModel.Door>> = manager.unlockResult.filterNotNull().asLiveData()

    fun handleUnlock(id: Int, type: String, doorStatus: String?) {
        manager.updateDoorStatus(id, type, doorStatus)
    }

    /** Stops taking unlock results until the list is shown again. */
    fun stopListening() {
        manager.unlockResult.value = null
    }
}
