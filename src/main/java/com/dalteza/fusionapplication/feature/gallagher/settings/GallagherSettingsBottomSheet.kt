/*
 * Shows the Gallagher settings as a list inside a bottom sheet, with the rows built by the view
 * model. onCreate builds GallagherSettingsViewModel through its factory and starts observing its
 * state. onViewCreated then calls loadSettings, whose Success carries the item list. handleState
 * sends that list to handleData, which fills the recycler view and wires the close button. An
 * Error is only logged and Loading changes nothing.
 */
package com.dalteza.fusionapplication.feature.gallagher.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.customview.CustomBottomSheet
import com.dalteza.fusionapplication.databinding.BottomSheetMobileAccessSettingsBinding
import com.zhuinden.fragmentviewbindingdelegatekt.viewBinding
import ui.adapter.ViewBindingItem
import app.format.setItems
import timber.log.Timber
import com.dalteza.fusionapplication.data.model.Resource

class GallagherSettingsBottomSheet : CustomBottomSheet() {
    private val binding by viewBinding(BottomSheetMobileAccessSettingsBinding::bind)

    /**
     * Assigned in onCreate; onViewCreated calls loadSettings on it and depends on onCreate having
     * run first.
     */
    lateinit var viewModel: GallagherSettingsViewModel

    private fun handleData(data: List<ViewBindingItem<*>>) {
        with(binding){
            with(closeButton) {
                // The listener is set again on each Success, replacing the previous one.
                setOnClickListener { dismiss() }
            }
            recyclerView.setItems(data)
        }
    }

    private fun handleError(message: String?) {
        // A null message is dropped, and nothing is shown on screen for an error.
        message?.let(Timber::d)
    }

    private fun handleState(state: Resource<out List<ViewBindingItem<*>>>) {
        when (state) {
            is Resource.Error -> handleError(state.throwable?.localizedMessage)
            is Resource.Loading -> Unit
            is Resource.Success -> handleData(state.data)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val factory = GallagherSettingsViewModelFactory(resourceWrapper)
        viewModel = ViewModelProvider(this, factory).get(GallagherSettingsViewModel::class.java)
        // The fragment itself is the lifecycle owner here, so updates arrive only while the
        // fragment is at least started.
        viewModel.state.observe(this) { handleState(it) }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.bottom_sheet_mobile_access_settings, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.loadSettings()
    }

    companion object {
        fun newInstance(): GallagherSettingsBottomSheet = GallagherSettingsBottomSheet()
    }
}
