package com.dalteza.fusionapplication.feature.mobileaccess

import android.content.res.Resources
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.common.consts.AppConsts
import com.dalteza.fusionapplication.feature.mobileaccess.items.MobileAccessButtonItem
import com.dalteza.fusionapplication.feature.mobileaccess.items.MobileAccessItem
import com.dalteza.fusionapplication.feature.mobileaccess.model.State
import kotlinx.coroutines.flow.MutableStateFlow
import ui.adapter.ViewBindingItem

/**
 * Shared state of the door-list screens (elevator, Openpath doors): the device checks that gate
 * the list (Bluetooth, location services, location permissions), the rows that tell the user how
 * to fix them, and the click events of those rows. Subclasses give the error rows and the list.
 */
abstract class BaseMobileAccessViewModel(protected val resources: Resources) : ViewModel() {

    /** true while Bluetooth is on; fed by [bluetoothCallback]. */
    protected val bleStateFlow = MutableStateFlow(true)

    /** true while location services are on; fed by [locationServicesCallback]. */
    protected val locationEnabledFlow = MutableStateFlow(true)

    /**
     * The permission set still missing: AppConsts.locationPermissions (foreground),
     * AppConsts.backgroundLocationPermissions, or empty when all are granted.
     */
    protected val requiredPermissionsFlow = MutableStateFlow<Array<String>>(emptyArray())

    val bluetoothClickEvent = MutableLiveData<Unit>()
    val locationClickEvent = MutableLiveData<Unit>()
    val settingsClickEvent = MutableLiveData<Unit>()

    protected val bluetoothButton = MobileAccessButtonItem(
        "bluetoothButton", resources.getString(R.string.mobile_access_enable_service,
            resources.getString(R.string.mobile_access_bluetooth))
    ) { bluetoothClickEvent.postValue(Unit) }

    protected val locationButton = MobileAccessButtonItem(
        "locationButton", resources.getString(R.string.mobile_access_enable_service,
            resources.getString(R.string.mobile_access_location_service))
    ) { locationClickEvent.postValue(Unit) }

    protected val settingsButton = MobileAccessButtonItem(
        "settingsButton", resources.getString(R.string.settings)
    ) { settingsClickEvent.postValue(Unit) }

    abstract val bluetoothItem: MobileAccessItem
    abstract val locationItem: MobileAccessItem
    abstract val locationFgPermission: MobileAccessItem
    abstract val locationBgPermission: MobileAccessItem

    /** The rows of the list: device error rows, or the screen's own rows once all checks pass. */
    abstract val doorItems: LiveData<out List<ViewBindingItem<*>>>

    open val items: LiveData<out List<ViewBindingItem<*>>> get() = doorItems

    fun bluetoothCallback(state: State) {
        bleStateFlow.value = state == State.STATE_ON
    }

    fun locationServicesCallback(enabled: Boolean) {
        locationEnabledFlow.value = enabled
    }

    /**
     * [missing] is the set of permissions not granted. A missing foreground permission is reported
     * as AppConsts.locationPermissions; otherwise a missing background one as
     * AppConsts.backgroundLocationPermissions.
     */
    fun locationPermissionsCallback(missing: Array<String>) {
        requiredPermissionsFlow.value = when {
            missing.isEmpty() -> emptyArray()
            missing.any { it in AppConsts.locationPermissions } -> AppConsts.locationPermissions
            missing.any { it in AppConsts.backgroundLocationPermissions } -> AppConsts.backgroundLocationPermissions
            else -> missing
        }
    }
}
