/*
 * The continue button sends the typed PIN and the configured building ID to verifyPin. The
 * tokenWithIdResult observer then drives the screen. A success hides the error card, reports
 * success through sendPinValidated and opens the elevator screen. An error shows the lift system's
 * reason or a default text, reports failure and leaves the user here to retry. The cancel button
 * drops the pending request before going back.
 */
package com.dalteza.fusionapplication.feature.braxos

import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.data.model.Resource
import com.dalteza.fusionapplication.databinding.FragmentMobileAccessPinEntryBinding
import com.zhuinden.fragmentviewbindingdelegatekt.viewBinding
import dagger.hilt.android.AndroidEntryPoint

/**
 * The PIN sent to the user is entered here; a valid PIN stores the token, reports "pinValidated"
 * (sendPinValidated) and opens the elevator screen.
 */
@AndroidEntryPoint
class BraxosPinFragment : Hilt_BraxosPinFragment(R.layout.fragment_mobile_access_pin_entry) {

    companion object {
        fun create(): BraxosPinFragment = BraxosPinFragment()
    }

    private val binding by viewBinding(FragmentMobileAccessPinEntryBinding::bind)
    private val provisioningViewModel: BraxosProvisioningViewModel by viewModels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The error card starts hidden and only a failed verification shows it.
        binding.cvInvalidPIN.isVisible = false
        binding.titleText.setText(R.string.mobile_access_enter_pin)
        listOf(binding.etPinEntry, binding.continueButton, binding.cancelButton).forEach { it.isVisible = true }
        binding.continueButton.setOnClickListener {
            provisioningViewModel.verifyPin(
                cbreConfig.buildingData.buildingID, binding.etPinEntry.text.toString()
            )
        }
        binding.cancelButton.setOnClickListener {
            // The request is cancelled first, so a pending result cannot act on this screen after
            // the user has left it.
            provisioningViewModel.cancelRequest()
            onBackPressed()
        }
        provisioningViewModel.tokenWithIdResult.observe(viewLifecycleOwner) {
            // Loading shows the indicator unless the pair's first value is 0L; null data also
            // shows it, because null?.first is null and null != 0L.
            when (it) {
                is Resource.Loading -> if (it.data?.first != 0L) showLoading()
                is Resource.Success -> {
                    hideLoading()
                    binding.cvInvalidPIN.isVisible = false
                    // Success is reported before navigating away, and failure is reported in the
                    // error branch, so each attempt sends exactly one report.
                    sendPinValidated(this, true)
                    BraxosElevatorFragment.create().display(requireActivity(), false)
                }
                is Resource.Error -> {
                    hideLoading()
                    // The lift system's reason (wrong PIN, expired, too many tries), else a plain one.
                    binding.tvPinError.text = (it.throwable as? BraxosException)?.error?.second
                        ?: getStringFromResourceWrapper(R.string.mobile_access_unlock_pin_error)
                    binding.cvInvalidPIN.isVisible = true
                    sendPinValidated(this, false)
                }
            }
        }
    }
}
