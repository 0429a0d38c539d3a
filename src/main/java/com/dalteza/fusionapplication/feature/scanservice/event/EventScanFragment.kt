/*
 * Staff event check-in. The view model is built through a factory that holds EventRepository,
 * resourceWrapper and the current building data. Submit sends the typed date and code. When an
 * event name comes back, the scan button appears and the scanner opens at once. Each scan returns
 * through onActivityResult, which passes its contents to sendUserKey. scanResultLiveData then
 * switches the screen between loading, the guest's name and company, and an error.
 */
package com.dalteza.fusionapplication.feature.scanservice.event

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.common.base.CbreFragment
import com.dalteza.fusionapplication.data.model.Resource
import com.dalteza.fusionapplication.data.repository.EventRepository
import com.dalteza.fusionapplication.databinding.FragmentEventScanBinding
import com.google.zxing.integration.android.IntentIntegrator
import com.zhuinden.fragmentviewbindingdelegatekt.viewBinding

/**
 * Event check-in for staff: the event's date and code find the event, then each guest's QR code
 * (their user key) is scanned and checked in; the result shows below, and "scan" goes on.
 */
class EventScanFragment : CbreFragment(R.layout.fragment_event_scan) {

    companion object {
        @JvmStatic
        fun newInstance(): EventScanFragment = EventScanFragment()
    }

    private val binding by viewBinding(FragmentEventScanBinding::bind)
    private lateinit var viewModel: EventScanViewModel

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val buildingData = cbreConfig.getBuildingData()
        // A custom factory is needed because the view model takes constructor arguments.
        // ViewModelProvider keeps the instance across configuration changes, so create runs only
        // when this fragment has none yet.
        viewModel = ViewModelProvider(this, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                EventScanViewModel(EventRepository(), resourceWrapper, buildingData) as T
        })[EventScanViewModel::class.java]

        // Each event name that arrives also opens the scanner right away, so finding the event
        // leads straight into scanning the first guest.
        viewModel.eventNameLiveData.observe(viewLifecycleOwner) { name ->
            hideLoading()
            binding.eventName.text = name
            binding.scanButton.visibility = View.VISIBLE
            launchScanner()
        }
        viewModel.scanResultLiveData.observe(viewLifecycleOwner) { state ->
            when (state) {
                is Resource.Loading -> {
                    showLoading()
                    // Clears the previous guest so an old result is not left on screen while the
                    // next check-in runs.
                    binding.scanResult.text = null
                }
                is Resource.Success -> {
                    hideLoading()
                    // Name and company go on separate lines and a null one is dropped. For
                    // example, a name with no company gives a single line, and both null gives
                    // empty text.
                    binding.scanResult.text = listOfNotNull(state.data?.fullName, state.data?.company)
                        .joinToString("\n")
                }
                is Resource.Error -> {
                    hideLoading()
                    // The message goes both into the result text and to showError. A null message
                    // leaves the text empty and skips showError.
                    binding.scanResult.text = state.throwable?.message
                    state.throwable?.message?.let { showError(it) }
                }
            }
        }
        binding.submitButton.setOnClickListener {
            viewModel.submitEvent(binding.eventDate.text.toString(), binding.eventCode.text.toString())
        }
        binding.scanButton.setOnClickListener { launchScanner() }
    }

    private fun launchScanner() {
        // The beep is turned off. The scanner's answer comes back through onActivityResult rather
        // than as a return value.
        IntentIntegrator.forSupportFragment(this).setBeepEnabled(false).initiateScan()
    }

    @Deprecated("The scanner answers through the activity result")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data)
        // parseActivityResult gives null for results that are not the scanner's. A cancelled scan,
        // or one with no contents, sends no key.
        if (result != null && resultCode == Activity.RESULT_OK && result.contents != null) {
            viewModel.sendUserKey(result.contents)
        }
    }
}
