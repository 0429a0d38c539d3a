/*
 * Offers two choices in a bottom sheet once a pin has been sent. It shows a caption built from the
 * user's stored mobile number. "Resend" dismisses the sheet and asks the view model to request a
 * new pin for the current building. "Change phone" tracks the event, sends a change signal,
 * dismisses the sheet and pops the parent back stack. Both the number and the building ID come
 * from the base sheet's config.
 */
package com.dalteza.fusionapplication.feature.braxos

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.utility.UiUtils
import com.dalteza.fusionapplication.utility.analytics.AnalyticsTracker
import com.dalteza.fusionapplication.utility.analytics.model.EventCategory
import com.dalteza.fusionapplication.utility.analytics.model.EventName
import dagger.hilt.android.AndroidEntryPoint
import com.dalteza.fusionapplication.databinding.BraxosResendPinBinding
import app.format.fromHtml

@AndroidEntryPoint
class BraxosResendPinBottomSheet : Hilt_BraxosResendPinBottomSheet() {

    companion object {
        fun newInstance(): BraxosResendPinBottomSheet {
            return BraxosResendPinBottomSheet()
        }
    }

    /**
     * Nullable so the view can be dropped in onDestroyView; the fragment can outlive its view.
     */
    private var binding: BraxosResendPinBinding? = null

    /** The session config of the base sheet. */
    private val config get() = cbreConfig

    /**
     * Scoped to this sheet through viewModels(), not shared with the parent.
     */
    val provisioningViewModel: BraxosProvisioningViewModel by viewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = BraxosResendPinBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        // Skips all setup if the binding is null.
        binding?.also { binding ->
            val mobileNumber = config.userDetails.mobileNumber
            // The string resource gets the number filled in, then is parsed as HTML, so markup in
            // the resource is rendered.
            binding.caption.text = getStringFromResourceWrapper(
                R.string.braxos_resend_pin_caption,
                mobileNumber
            ).fromHtml()

            binding.resendPinButton.setOnClickListener {
                // The sheet closes before the tracking and pin request are handed to
                // UiUtils.runWithCheck. That block uses requireContext and the config after
                // dismiss has been called.
                dismiss()
                UiUtils.runWithCheck(
                    context,
                    UiUtils.CHECK_DEFAULT,
                    analytics
                ) {
                    AnalyticsTracker.trackEventWithParams(
                        requireContext(),
                        EventName.BRAXOS_RESEND_PIN,
                        EventCategory.BRAXOS
                    )
                    provisioningViewModel.requestPin(config.buildingData.buildingID)
                }
            }

            binding.changePhoneButton.setOnClickListener {
                AnalyticsTracker.trackEventWithParams(
                    requireContext(),
                    EventName.BRAXOS_CHANGE_PHONE_NUMBER,
                    EventCategory.BRAXOS
                )
                // The true flag goes out before dismiss. The back-stack pop then also leaves the
                // screen under the sheet.
                sendResendPinChange(this, true)
                dismiss()
                parentFragmentManager.popBackStack()
            }
        }
    }
}
