/*
 * Builds the rows of the proxy settings sheet and publishes them as a Success state. It also holds
 * a one-shot event that the contact row raises so the sheet sends feedback. The switch row flips
 * ProxyManager and then refreshes the text row beneath it.
 */
package com.dalteza.fusionapplication.feature.proxy.settings

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import ui.adapter.ViewBindingItem
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.common.base.ResourceProvider
import com.dalteza.fusionapplication.customview.SwitchSettingItem
import com.dalteza.fusionapplication.customview.TextItem
import com.dalteza.fusionapplication.feature.proxy.ProxyManager
import com.dalteza.fusionapplication.data.model.Resource

class ProxySettingsViewModel(
    private val resources: ResourceProvider) : ViewModel()
{

    private val _stateData = MutableLiveData<Resource<List<ViewBindingItem<*>>>>()

    val stateData: LiveData<Resource<List<ViewBindingItem<*>>>> get() = _stateData

    // Set back to null once the sheet has acted on it, so a recreated sheet is not sent the same
    // tap again.
    private val _feedbackEvent = MutableLiveData<Unit?>()
    val feedbackEvent: LiveData<Unit?> get() = _feedbackEvent

    fun onFeedbackHandled() {
        _feedbackEvent.value = null
    }

    /**
     * Reads the state on every call, so once scanning is enabled the text becomes the disable
     * message.
     */
    private fun getToggleActionString() =
        if (ProxyManager.isEnabled())
            resources.getString(R.string.mobile_access_scan_disable_msg)
        else
            resources.getString(R.string.mobile_access_scan_enable_msg)

    fun loadSettings() {
        val items = mutableListOf<ViewBindingItem<*>>()


        items.add(
            SwitchSettingItem(
                label = resources.getString(R.string.mobile_access_scan_for_doors),
                value = ProxyManager.isEnabled(),
            ) {
                // Toggles from ProxyManager's own state rather than the switch's value. It then
                // finds the text row through the captured list and updates its message.
                ProxyManager.setProxyEnabled(!ProxyManager.isEnabled())
                (items.firstOrNull { it is TextItem } as? TextItem)?.updateText(getToggleActionString())
            })

        items.add(TextItem(text = getToggleActionString()))

        items.add(ContactButtonItem {
            _feedbackEvent.value = Unit
        })

        // Published only after all three rows are added; this method never sets a Loading or Error
        // state.
        _stateData.value = Resource.Success(items)
    }

}
