/*
 * Keeps one list of rows for a credentials screen and publishes it as Resource.Success through a
 * LiveData: warning alerts at the top, credential rows after them, and one action row at the end.
 * BLE and NFC state changes and the periodic refresh go through rebuildItems. The location
 * permission and location services warnings are inserted directly by their setters. startPolling
 * builds the credential rows at once, then again every 10 seconds. Taps on alerts or on the action
 * row fire Unit LiveData events, which the observer turns into settings screens or permission
 * requests.
 */
package com.dalteza.fusionapplication.feature.gallagher.credentials

import com.dalteza.fusionapplication.feature.mobileaccess.items.ActionItem
import ui.adapter.ViewBindingItem
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dalteza.fusionapplication.common.base.AppContextHolder
import com.dalteza.fusionapplication.common.base.ResourceWrapper
import com.dalteza.fusionapplication.data.model.BuildingDataModel
import com.dalteza.fusionapplication.feature.mobileaccess.model.State
import com.dalteza.fusionapplication.utility.UiUtils
import com.dalteza.fusionapplication.feature.mobileaccess.items.isBleWarning
import com.dalteza.fusionapplication.feature.mobileaccess.items.isLocationPermissionWarning
import com.dalteza.fusionapplication.feature.mobileaccess.items.isLocationServicesWarning
import com.dalteza.fusionapplication.feature.mobileaccess.items.isNfcWarning
import app.format.notifyUpdate
import gallagher.GallagherManager
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import com.dalteza.fusionapplication.feature.mobileaccess.items.AlertItems
import com.dalteza.fusionapplication.feature.mobileaccess.items.CredentialItem
import com.dalteza.fusionapplication.data.model.Resource

class GallagherCredentialsViewModel(
    resourceWrapper: ResourceWrapper,
    contextWrapper: AppContextHolder,
) : ViewModel() {

    private val resources: ResourceWrapper = resourceWrapper
    /**
     * Every update wraps the same itemList object, so observers receive the current state of the
     * working list.
     */
    private val items = MutableLiveData<Resource<List<ViewBindingItem<*>>>>()
    private val locationPermissionWarningEvent = MutableLiveData<Unit>()
    private val bleWarningEvent = MutableLiveData<Unit>()
    private val openBleSettingsEvent = MutableLiveData<Unit>()
    private val openNfcSettingsEvent = MutableLiveData<Unit>()
    private val requestLocationPermissionEvent = MutableLiveData<Unit>()
    private val goToLocationServicesEvent = MutableLiveData<Unit>()
    /**
     * Working list that is changed in place. Inserts use the number of AlertItems rows as their
     * index, so they depend on alerts staying ahead of credentials and the action row.
     */
    private val itemList: ArrayList<ViewBindingItem<*>> = arrayListOf()
    /**
     * Read once at construction and passed to every credential build.
     */
    private val buildingData: BuildingDataModel = UiUtils.getCbreConfig(contextWrapper.appContext).buildingData
    /**
     * Both states start as ON, so no BLE or NFC warning appears until a change reports OFF.
     */
    private var bleState: State = State.STATE_ON
    private var nfcState: State = State.STATE_ON
    /**
     * Holds the running refresh loop so that a later startPolling can cancel it.
     */
    private var pollingJob: Job? = null

    fun getRequestLocationPermissionEvent(): LiveData<Unit> = requestLocationPermissionEvent

    companion object {
    }

    fun getResources(): ResourceWrapper {
        return resources
    }

    fun getItems(): LiveData<Resource<List<ViewBindingItem<*>>>> {
        return items
    }

    // -- Event Emitters --

    private fun goToLocationServices() = goToLocationServicesEvent.notifyUpdate()

    /**
     * Uses setValue, so it must run on the main thread.
     */
    private fun openBleSettings() { openBleSettingsEvent.value = Unit }

    private fun openNfcSettings() { openNfcSettingsEvent.value = Unit }

    private fun requestLocationPermission() = requestLocationPermissionEvent.notifyUpdate()

    // -- List Management --

    private fun rebuildItems(credentialItems: List<CredentialItem>? = null) {
        // 1. Update BLE and NFC warnings; each new warning goes to the top
        when (bleState) {
            // A warning is added only if none is present, so repeated OFF reports do not duplicate
            // it. NFC is handled after BLE, so if both turn off in one rebuild, the NFC warning
            // ends up above the BLE warning.
            State.STATE_OFF -> {
                if (itemList.none { it.isBleWarning() }) {
                    val item = AlertItems.createBleWarning(
                        resources = resources,
                        onClose = ::dismissBleWarning,
                        onEnable = ::openBleSettings,
                        isCredential = true
                    )
                    itemList.add(0, item)
                }
            }
            // ON removes the warning. Any other state leaves the list as it is.
            State.STATE_ON -> {
                itemList.firstOrNull { it.isBleWarning() }?.let { itemList.remove(it) }
            }
            else -> {}
        }

        when (nfcState) {
            State.STATE_OFF -> {
                if (itemList.none { it.isNfcWarning() }) {
                    val item = AlertItems.createNfcWarning(
                        resources = resources,
                        onClose = ::dismissNfcWarning,
                        onEnable = ::openNfcSettings,
                        isCredential = true
                    )
                    // Index 0 puts the NFC warning above every other row, including the location
                    // warnings, which are inserted below the existing alerts.
                    itemList.add(0, item)
                }
            }
            State.STATE_ON -> {
                itemList.firstOrNull { it.isNfcWarning() }?.let { itemList.remove(it) }
            }
            else -> {}
        }

        // 2. Update credentials section
        val alertCount = itemList.count { it is AlertItems }

        // Only replace credential items if new ones are provided
        if (credentialItems != null) {
            // Remove all old credential items
            itemList.removeAll { it is CredentialItem }
            // Insert new credential items after the alerts
            itemList.addAll(alertCount, credentialItems)
        }

        // 3. Ensure ActionItem exists at end
        if (itemList.none { it is ActionItem }) {
            // Added only when missing and appended at the end. Later credential inserts use the
            // alert count as their index, so they land before this row.
            itemList.add(
                ActionItem(
                    onLocationPermissionClick = {
                        locationPermissionWarningEvent.value = Unit
                    },
                    onBLEClick = {
                        bleWarningEvent.value = Unit
                    }
                )
            )
        }

        // 4. Emit update
        items.postValue(Resource.Success(itemList))
    }

    /**
     * Used as the alert's close callback. While bleState stays OFF, the next rebuildItems adds the
     * warning again, for example on the next 10-second refresh.
     */
    private fun dismissBleWarning() {
        itemList.firstOrNull { it.isBleWarning() }?.let { itemList.remove(it) }
        items.value = Resource.Success(itemList)
    }

    /**
     * No state records the dismissal, so the warning stays gone until setCount is called again
     * with a count.
     */
    private fun dismissLocationPermissionWarning() {
        itemList.firstOrNull { it.isLocationPermissionWarning() }?.let { itemList.remove(it) }
        items.value = Resource.Success(itemList)
    }

    private fun dismissLocationServicesWarning() {
        itemList.firstOrNull { it.isLocationServicesWarning() }?.let { itemList.remove(it) }
        items.value = Resource.Success(itemList)
    }

    /**
     * Like the BLE dismissal, this warning returns on the next rebuild while nfcState is OFF.
     */
    private fun dismissNfcWarning() {
        itemList.firstOrNull { it.isNfcWarning() }?.let { itemList.remove(it) }
        items.value = Resource.Success(itemList)
    }

    // -- Public API --

    fun setCount(count: Int?) {
        // The old warning is removed before alertCount is taken, so it is not counted. Example:
        // with BLE and NFC warnings present, alertCount is 2 and the new warning goes to index 2,
        // just below them. Each non-null count rebuilds the warning with that deny count.
        if (count != null) {
            // Remove existing location warning
            itemList.firstOrNull { it.isLocationPermissionWarning() }?.let { itemList.remove(it) }

            // Insert at the index given by the number of alerts
            val alertCount = itemList.count { it is AlertItems }
            val newItem = AlertItems.createLocationPermissionWarning(
                denyCount = count,
                resources = resources,
                onClose = ::dismissLocationPermissionWarning,
                onEnable = ::requestLocationPermission,
                isCredential = true
            )
            // Inserting at the alert count keeps this warning above the credential rows.
            itemList.add(alertCount, newItem)
            items.value = Resource.Success(itemList)
        } else {
            // No count — remove location warning
            dismissLocationPermissionWarning()
        }
    }

    /**
     * false adds the warning only if none exists. true removes it.
     */
    fun setLocationServicesAvailable(available: Boolean) {
        if (!available) {
            if (itemList.none { it.isLocationServicesWarning() }) {
                val alertCount = itemList.count { it is AlertItems }
                val warning = AlertItems.createLocationServicesWarning(
                    resources = resources,
                    onClose = ::dismissLocationServicesWarning,
                    onEnable = ::goToLocationServices,
                    isCredential = true
                )
                itemList.add(alertCount, warning)
                items.value = Resource.Success(itemList)
            }
        } else {
            dismissLocationServicesWarning()
        }
    }

    /**
     * Rebuilds without credential items, so the current credential rows are kept and only the
     * warnings and the action row change.
     */
    fun onNfcStateChanged(nfcState: State) {
        this.nfcState = nfcState
        rebuildItems()
    }

    /**
     * Each call builds the credentials immediately and then restarts the loop.
     */
    fun startPolling() {
        // Build the initial item list, then rebuild it every 10 seconds.
        val credentialItems = GallagherManager.buildCredentialItems(resources, buildingData)
        rebuildItems(credentialItems)

        val scope = viewModelScope
        // The loop keeps running until the next startPolling call replaces it, or until viewModelScope
        // is cancelled when the ViewModel is cleared.
        pollingJob?.cancel()
        // viewModelScope runs on the main dispatcher, so every build and rebuild in this loop runs
        // on the main thread. rebuildItems posts its result with postValue.
        pollingJob = scope.launch {
            // The initial build already happened above, so wait before the first refresh.
            delay(10_000L)
            // The loop ends only by cancellation: when the next startPolling replaces it, or when
            // the ViewModel is cleared.
            while (true) {
                // Each pass replaces all CredentialItem rows with the fresh list and keeps the
                // alerts and the action row.
                val credentialItems = GallagherManager.buildCredentialItems(resources, buildingData)
                rebuildItems(credentialItems)
                delay(10_000L)
            }
        }
    }

    /**
     * Same path as onNfcStateChanged: the credential rows are left untouched.
     */
    fun onBleStateChanged(bleState: State) {
        this.bleState = bleState
        rebuildItems()
    }

    fun getBleWarningEventLive(): LiveData<Unit> = bleWarningEvent

    fun getOpenBleSettingsEvent(): LiveData<Unit> = openBleSettingsEvent

    fun getOpenNfcSettingsEvent(): LiveData<Unit> = openNfcSettingsEvent

    fun getGoToLocationServicesEvent(): LiveData<Unit> = goToLocationServicesEvent

    fun getLocationPermissionWarningEvent(): LiveData<Unit> = locationPermissionWarningEvent
}
