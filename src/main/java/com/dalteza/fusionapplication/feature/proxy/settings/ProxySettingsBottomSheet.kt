/*
 * Shows the proxy settings list in a bottom sheet and starts the diagnostic email when the contact
 * row asks for it. In onCreate it observes the view model's list state, rendering Success lists
 * and logging Error messages, and observes its feedback event. It also registers the storage
 * permission launcher there, before the fragment is created. onViewCreated then asks the view
 * model to build the list. A tap on the contact row sets the feedback event, which leads to
 * sendFeedback.
 */
package com.dalteza.fusionapplication.feature.proxy.settings

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import ui.adapter.ViewBindingItem
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.databinding.BottomSheetMobileAccessSettingsBinding
import com.dalteza.fusionapplication.feature.proxy.ProxyManager
import com.zhuinden.fragmentviewbindingdelegatekt.viewBinding
import dagger.hilt.android.AndroidEntryPoint
import app.format.setItems
import com.dalteza.fusionapplication.data.model.Resource
import timber.log.Timber

@AndroidEntryPoint
class ProxySettingsBottomSheet : Hilt_ProxySettingsBottomSheet() {

    private val viewModel: ProxySettingsViewModel by viewModels()

    /**
     * Bound to the fragment's view, so it may only be read while that view exists.
     */
    private val binding: BottomSheetMobileAccessSettingsBinding by viewBinding(BottomSheetMobileAccessSettingsBinding::bind)

    /**
     * Assigned in onCreate. sendFeedback launches it only below API level Q, when the permission
     * is not yet granted.
     */
    private lateinit var storagePermissionResult: ActivityResultLauncher<String>

    companion object {
        fun newInstance() = ProxySettingsBottomSheet()
    }

    private fun handleData(data: List<ViewBindingItem<*>>) {
        binding.recyclerView.setItems(data)
    }

    private fun handleError(message: String?) {
        message?.let { Timber.d(it) }
    }

    private fun handleState(state: Resource<List<ViewBindingItem<*>>>) {
        when (state) {
            is Resource.Success -> handleData(state.data)
            is Resource.Loading -> Unit
            is Resource.Error -> handleError(state.throwable?.localizedMessage)
        }
    }

    private fun sendFeedback() {
        // Sends at once under scoped storage or if WRITE_EXTERNAL_STORAGE is already granted;
        // otherwise sending waits for the permission result.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            ProxyManager.sendDiagnosticEmail(requireActivity())
        } else {
            storagePermissionResult.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragment itself is the owner, not its view lifecycle, so this observer lasts as long
        // as the fragment.
        viewModel.stateData.observe(this, ::handleState)

        viewModel.feedbackEvent.observe(this) {
            // Null marks an event that was already handled. Clearing it before sending keeps a
            // redelivered value from sending a second time.
            if (it != null) {
                viewModel.onFeedbackHandled()
                sendFeedback()
            }
        }

        // Register storage permission request.
        storagePermissionResult =
            registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted: Boolean ->
                if (isGranted)
                    // If the user denies the permission, nothing is sent and nothing is shown; the
                    // contact button must be tapped again.
                    ProxyManager.sendDiagnosticEmail(requireActivity())
            }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ) = inflater.inflate(R.layout.bottom_sheet_mobile_access_settings, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The rows are rebuilt each time the view is created, so the switch and text re-read the
        // current ProxyManager state.
        viewModel.loadSettings()
        binding.closeButton.setOnClickListener {
            dismiss()
        }
    }

}
