/*
 * Builds the settings rows and connects each one to GallagherManager. loadSettings appends, in
 * display order, an NFC switch, a scan-mode header and picker, and a sensitivity header and
 * picker. It then posts Success synchronously and never posts Loading or Error. Each row's handler
 * writes straight to GallagherManager and posts no new state. The state written earlier shown in a
 * row stays as it was when the list was built.
 */
package com.dalteza.fusionapplication.feature.gallagher.settings

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.common.base.ResourceWrapper
import com.dalteza.fusionapplication.customview.SwitchSettingItem
import com.mellarel.security.mobileaccess.BluetoothConnectionSensitivity
import com.mellarel.security.mobileaccess.BluetoothScanMode
import gallagher.GallagherManager
import access.AccessModeAdapterItem
import access.BleSensitivityAdapterItem
import app.ui.adapters.SectionHeaderItem
import ui.adapter.ViewBindingItem
import com.dalteza.fusionapplication.data.model.Resource

class GallagherSettingsViewModel(private val resources: ResourceWrapper) : ViewModel() {
    private val _state = MutableLiveData<Resource<List<ViewBindingItem<*>>>>()
    val state: LiveData<Resource<List<ViewBindingItem<*>>>>
        get() = _state

    /**
     * Turns the manager's sensitivity into the picker's index 0..2. The when lists every constant
     * and has no else branch.
     */
    private fun BluetoothConnectionSensitivity.toIndex(): Int = when (this) {
        BluetoothConnectionSensitivity.VERY_LOW -> 0
        BluetoothConnectionSensitivity.LOW -> 1
        BluetoothConnectionSensitivity.NORMAL -> 2
    }

    /**
     * The inverse mapping is lenient: 0 gives VERY_LOW and 1 gives LOW. Any other index, such as
     * 2, -1 or 7, gives NORMAL.
     */
    private fun Int.toSensitivity(): BluetoothConnectionSensitivity = when (this) {
        0 -> BluetoothConnectionSensitivity.VERY_LOW
        1 -> BluetoothConnectionSensitivity.LOW
        else -> BluetoothConnectionSensitivity.NORMAL
    }

    /**
     * Inside with, this is the new list, so each add appends a row to it.
     */
    fun loadSettings() = with(mutableListOf<ViewBindingItem<*>>()) {
        // NFC Switch
        add(
            SwitchSettingItem(
                label = resources.getString(R.string.gallagher_use_nfc),
                value = GallagherManager.isNfcPreferred,
                handler = {
                    with(GallagherManager) {
                        // Flips whatever the manager holds at click time, not the value the switch
                        // was built with.
                        isNfcPreferred = isNfcPreferred.not()
                    }
                }
            )
        )

        // Runs before the picker reads scanMode below, so the picker always starts on one of the
        // four listed modes.
        with(GallagherManager) {
            // Reset the scan mode to BACKGROUND_LOW_POWER unless it is one of the supported modes
            when (scanMode) {
                BluetoothScanMode.BACKGROUND_LOW_POWER,
                BluetoothScanMode.BACKGROUND_BALANCED,
                BluetoothScanMode.FOREGROUND_ONLY,
                BluetoothScanMode.BACKGROUND_SCREEN_ON -> {
                    // Supported mode, keep it
                }
                else -> scanMode = BluetoothScanMode.BACKGROUND_LOW_POWER // Unsupported mode, reset to BACKGROUND_LOW_POWER
            }
        }

        // Bluetooth Scan Mode
        add(
            SectionHeaderItem(
                label = resources.getString(R.string.gallagher_access_mode)
            )
        )
        add(
            AccessModeAdapterItem(
                value = GallagherManager.scanMode,
                handler = {
                    with(GallagherManager) {
                        // Writes only when the chosen mode differs, so a repeated pick leaves the
                        // manager's setter untouched.
                        if (scanMode != it) {
                            scanMode = it
                        }
                    }
                }
            )
        )

        // BLE Sensitivity
        add(
            SectionHeaderItem(
                label = resources.getString(R.string.gallagher_bluetooth_sensitivity)
            )
        )
        // Read once at build time. Later changes are not reflected in this value.
        val sensitivity = GallagherManager.connectionSensitivity.toIndex()
        add(
            BleSensitivityAdapterItem(
                value = sensitivity,
                handler = {
                    with(GallagherManager) {
                        // Example: index 1 maps to LOW. If the manager already holds LOW, nothing
                        // is written.
                        if (connectionSensitivity != it.toSensitivity()) {
                            connectionSensitivity = it.toSensitivity()
                        }
                    }
                }
            )
        )

        // The Success wraps the same mutable list that was just filled.
        _state.value = Resource.Success(this)
    }
}
