/*
 * Builds the list for the credential screen from the NFC state and the user's stored config. Each
 * nfcCallback stores the state and rebuilds the items. When NFC is off, an NFC warning goes at the
 * top, followed by one credential row with the user's full name and tenant, and the list is posted
 * as Success. The warning's dismiss action removes it from the same list and republishes it. Its
 * settings action fires openSettingsEvent for the screen to handle.
 */
package com.dalteza.fusionapplication.feature.chubb

import ui.adapter.ViewBindingItem
import com.dalteza.fusionapplication.feature.mobileaccess.items.AlertItems
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dalteza.fusionapplication.common.base.AppContextHolder
import com.dalteza.fusionapplication.common.base.ResourceWrapper
import com.dalteza.fusionapplication.data.model.UserModel
import com.dalteza.fusionapplication.feature.mobileaccess.model.State
import com.dalteza.fusionapplication.utility.UiUtils
import com.dalteza.fusionapplication.feature.mobileaccess.items.isNfcWarning
import com.dalteza.fusionapplication.data.model.Resource

class ChubbViewModel(
    private val resourceWrapper: ResourceWrapper,
    contextWrapper: AppContextHolder
) : ViewModel() {

    private val _uiState = MutableLiveData<Resource<List<ViewBindingItem<*>>>>()
    private val _openSettingsEvent = MutableLiveData<Unit>()
    val uiState: LiveData<Resource<List<ViewBindingItem<*>>>> = _uiState
    val openSettingsEvent: LiveData<Unit> = _openSettingsEvent

    private val items = ArrayList<ViewBindingItem<*>>()

    /**
     * The user and tenant are read once, when the view model is built, so later changes to that
     * config do not reach this instance.
     */
    private val userModel: UserModel = UiUtils.getCbreConfig(contextWrapper.appContext).userDetails
    private val tenantName: String =
        UiUtils.getCbreConfig(contextWrapper.appContext).buildingData.tenant

    private var nfcState = State.STATE_ON

    private fun dismissNfcWarning() {
        val warning = items.find { it.isNfcWarning() }

        warning?.let {
            items.remove(warning)
        }

        // This uses setValue rather than postValue, so it must run on the main thread.
        _uiState.value = Resource.Success(data = items)
    }

    private fun openNfcSettings() {
        _openSettingsEvent.value = Unit
    }

    private fun refreshItems() {
        items.clear()

        // Any other state adds no warning, so only the credential row is shown.
        when (nfcState) {
            State.STATE_ON -> {
                val warning = items.find { it.isNfcWarning() }
                warning?.let {
                    items.remove(warning)
                }
            }
            State.STATE_OFF -> {
                if (items.none { it.isNfcWarning() }) {
                    items.add(
                        0, AlertItems.createNfcWarning(
                            resourceWrapper,
                            this::dismissNfcWarning,
                            this::openNfcSettings
                        )
                    )
                }
            }
            else -> Unit
        }

        items.add(
            ChubbCredentialItem(
                userName = userModel.firstName + " " + userModel.lastName,
                tenantName = tenantName
            )
        )

        // postValue lets nfcCallback be called from any thread; the same list instance is
        // published each time.
        _uiState.postValue(Resource.Success(items))
    }

    fun nfcCallback(state: State) {
        nfcState = state
        refreshItems()
    }
}
