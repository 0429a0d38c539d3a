/*
 * Fills in an event's custom fields, prices the booking and opens checkout. The button asks the
 * custom-field container to validate and run requestCost. requestCost builds one payload from the
 * user, the building and the chosen session, and sends the cost request. It then hands the reply,
 * the event, the session position and that same payload to EventcheckoutFragment.
 */
package com.dalteza.fusionapplication.feature.events.registration

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.common.base.CbreFragment
import com.dalteza.fusionapplication.data.ResponseCallback
import com.dalteza.fusionapplication.data.model.ErrorResponse
import com.dalteza.fusionapplication.data.model.request.adhocorder.AdHocOrderCostRequest
import com.dalteza.fusionapplication.data.model.response.adhocorder.AdHocOrderCostResponse
import com.dalteza.fusionapplication.data.model.response.events.EventDetails
import com.dalteza.fusionapplication.data.repository.AdHocOrderCostRepository
import com.dalteza.fusionapplication.databinding.FragmentEventRegistrationBinding
import com.dalteza.fusionapplication.feature.events.checkout.EventcheckoutFragment
import com.zhuinden.fragmentviewbindingdelegatekt.viewBinding
import mapper.CaptureFieldsMapper

/**
 * Registration for an event session whose event has custom fields: the fields are filled in,
 * the booking is priced (adHocOrderCost) and the checkout screen books it with the same payload.
 */
class EventRegistrationFragment : CbreFragment(R.layout.fragment_event_registration) {

    companion object {
        private const val SESSION_POSITION = "sessionPosition"
        private const val EVENT = "event"

        /**
         * The event travels as a Parcelable in the arguments and is read back each time event is
         * accessed.
         */
        fun create(sessionPosition: Int, event: EventDetails?) = EventRegistrationFragment().apply {
            arguments = bundleOf(SESSION_POSITION to sessionPosition, EVENT to event)
        }
    }

    private val binding by viewBinding(FragmentEventRegistrationBinding::bind)

    @Suppress("DEPRECATION")
    private val event get() = arguments?.getParcelable<EventDetails>(EVENT)
    /**
     * This is -1 when the arguments or the key are missing. getOrNull(-1) in payload then yields
     * no session, so the session time and id go out as null.
     */
    private val sessionPosition get() = arguments?.getInt(SESSION_POSITION, -1) ?: -1

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.eventRegistrationTitle.text = event?.title
        binding.eventRegistrationButton.setText(getString(R.string.book_now))
        binding.customFieldsContainer.setCustomFields(parentFragmentManager, event?.customFields)
        binding.eventRegistrationButton.setOnClickListener {
            binding.customFieldsContainer.validateAndRun(parentFragmentManager) { requestCost() }
        }
    }

    /**
     * Values are read at call time, so the fields sent are those on screen when the button was
     * tapped.
     */
    private fun payload(): Map<String, Any?> {
        val session = event?.sessionList?.getOrNull(sessionPosition)
        return mapOf(
            "customer_name" to cbreConfig.user.name,
            "customer_email" to cbreConfig.user.emailAddress,
            "customer_company" to cbreConfig.buildingData.tenant,
            "customer_mobile" to cbreConfig.user.mobileNumber,
            "session_time" to session?.sessionTime,
            "sessionid" to session?.sessionId,
            "eventid" to event?.eventID,
            "capture_fields" to CaptureFieldsMapper.toCaptureFields(binding.customFieldsContainer.getData()),
        )
    }

    private fun requestCost() {
        // Built once: the cost request takes its fields from this map, and the same map goes to
        // checkout, so the priced data and the booked data match.
        val data = payload()
        val request = AdHocOrderCostRequest()
        request.orderType = AdHocOrderCostRequest.EVENT_REQUEST
        request.captureFields = data["capture_fields"] as List<*>
        request.eventId = data["eventid"] as String?
        request.sessionId = data["sessionid"] as String?
        request.sessionTime = data["session_time"] as String?
        AdHocOrderCostRepository().getAdHocOrderCost(request, object : ResponseCallback<AdHocOrderCostResponse> {
            override fun onSuccess(response: AdHocOrderCostResponse?) {
                // The reply may arrive after the fragment was removed. requireActivity would then
                // throw, so the reply is dropped.
                if (!isAdded) return
                response?.let {
                    // The reply is converted with mapDataToAdHocOrderCost for checkout; a null
                    // reply shows the generic error instead.
                    EventcheckoutFragment.create(sessionPosition, event, it.mapDataToAdHocOrderCost(), data)
                        .display(requireActivity())
                } ?: showError(R.string.generic_error_message)
            }

            override fun onError(errorResponse: ErrorResponse) {
                // The server's message is shown when present, otherwise the generic one. Nothing
                // is shown once the fragment is gone.
                if (isAdded) showError(errorResponse.message ?: getString(R.string.generic_error_message))
            }
        })
    }
}
