/*
 * Builds the scan-for-doors settings list from a boolean flow that the data store reads under the
 * subclass's key. Each emitted value yields a new two-item list: a switch, then a message. The
 * list is exposed as LiveData. Toggling calls the subclass's setEnabled with the inverse value and
 * updates the message item in place.
 */
package com.dalteza.fusionapplication.feature.mobileaccess.settings

import android.content.res.Resources
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.customview.SwitchSettingItem
import com.dalteza.fusionapplication.customview.TextItem
import kotlinx.coroutines.flow.map
import ui.adapter.ViewBindingItem

abstract class BaseMobileAccessSettingsViewModel(
    protected val resources: Resources,
    private val dataStore: MobileAccessScanForDoorsDataStore
) : ViewModel() {

    protected abstract val preferenceKey: String

    protected abstract fun setEnabled(isEnabled: Boolean)

    /**
     * Lazy, so the abstract preferenceKey is read after the subclass has been built, not during
     * base-class initialisation.
     */
    private val enabledFlow by lazy { dataStore.getFlowFromDataStore(preferenceKey) }

    val items by lazy {
        enabledFlow.map { isEnabled ->
        mutableListOf<ViewBindingItem<*>>().apply {
            // The toggle inverts the isEnabled that built this list. For example, a list built
            // from false calls setEnabled(true) and shows the disable message.
            add(
                SwitchSettingItem(
                    title = resources.getString(R.string.mobile_access_scan_for_doors),
                    isChecked = isEnabled,
                    onToggle = {
                        setEnabled(!isEnabled)
                        // Keep the message below the switch in step with the new state
                        find {
                            // find runs on the mutable list from apply. toList copies the same
                            // item references, so the displayed TextItem is the one updated.
                            it is TextItem
                        }?.let {
                            (it as? TextItem)?.updateText(getMessage(!isEnabled))
                        }
                    }
                )
            )
            add(
                TextItem(getMessage(isEnabled))
            )
        }.toList()
    }.asLiveData()
    }

    /**
     * true maps to the disable message and false to the enable message.
     */
    private fun getMessage(isEnabled: Boolean) = if (isEnabled) {
        resources.getString(R.string.mobile_access_scan_disable_msg)
    } else {
        resources.getString(R.string.mobile_access_scan_enable_msg)
    }

}
