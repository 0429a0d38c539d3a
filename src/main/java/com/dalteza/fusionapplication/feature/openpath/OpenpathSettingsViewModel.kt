/*
 * Settings view model that stores the Openpath toggle under the Openpath key and starts or stops
 * the foreground service to match it.
 */
package com.dalteza.fusionapplication.feature.openpath

import android.content.Context
import androidx.lifecycle.viewModelScope
import com.dalteza.fusionapplication.feature.mobileaccess.settings.BaseMobileAccessSettingsViewModel
import com.dalteza.fusionapplication.feature.mobileaccess.settings.MobileAccessScanForDoorsDataStore
import kotlinx.coroutines.launch

class OpenpathSettingsViewModel(
    context: Context,
    private val manager: OpenpathViewModel,
    private val scanDataStore: MobileAccessScanForDoorsDataStore,
) : BaseMobileAccessSettingsViewModel(
    context.resources,
    scanDataStore
) {
    override val preferenceKey: String get() {
        return OpenpathViewModel.OPENPATH_KEY
    }

    override fun setEnabled(enabled: Boolean) {
        // Both steps run in order in viewModelScope, so the preference is saved before the service
        // switches. Clearing the view model cancels any step not yet done.
        viewModelScope.launch {
            scanDataStore.saveToDataStore(preferenceKey, enabled)
            manager.setForegroundService(enabled)
        }
    }
}
