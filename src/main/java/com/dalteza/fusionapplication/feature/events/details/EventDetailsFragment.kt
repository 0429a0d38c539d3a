/*
 * Shows the details of one event and lets the user book or cancel a session. It reads IDs and
 * flags from the fragment arguments, asks the presenter to load the event, and renders the list
 * items the presenter sends back. The presenter is built in onCreate around an interactor that
 * reports to it. The fragment attaches itself as the presenter's view in onViewCreated and
 * onResume, and passes null in onPause. Footer clicks go to the presenter, which calls back
 * handleFooterButtonClicking; the button tag set in updateFooterButton picks booking or
 * cancelling. currentEvent and sessionPosition, stored from earlier callbacks, feed the booking
 * payload and the checkout screen.
 */
package com.dalteza.fusionapplication.feature.events.details

import ui.adapter.ViewBindingItem
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.SpannableString
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.common.CbreModalDialog
import com.dalteza.fusionapplication.common.ConfirmationFragment
import com.dalteza.fusionapplication.common.ConfirmationScreenModel
import com.dalteza.fusionapplication.common.MainActivity
import com.dalteza.fusionapplication.common.base.CbreFragment
import com.dalteza.fusionapplication.common.base.AppContextHolder
import com.dalteza.fusionapplication.customview.ButtonStyle
import com.dalteza.fusionapplication.data.model.response.events.EventDetails
import com.dalteza.fusionapplication.data.model.response.events.EventSession
import com.dalteza.fusionapplication.data.repository.AdHocOrderCostRepository
import com.dalteza.fusionapplication.data.repository.EventRepository
import com.dalteza.fusionapplication.databinding.FragmentEventDetailsBinding
import com.dalteza.fusionapplication.feature.concierge.request.AdHocOrderCostItem
import com.dalteza.fusionapplication.feature.events.ModelEventList
import com.dalteza.fusionapplication.feature.events.checkout.EventcheckoutFragment
import com.dalteza.fusionapplication.feature.events.registration.EventRegistrationFragment
import com.dalteza.fusionapplication.utility.UiUtils
import com.dalteza.fusionapplication.utility.UserUtils
import com.zhuinden.fragmentviewbindingdelegatekt.viewBinding
import app.format.boldString
import app.format.concatSpannables
import app.format.setItems
import extensions.startActivitySafely

class EventDetailsFragment :
    CbreFragment(R.layout.fragment_event_details),
    EventDetailsPresenter.EventDetailsView {

    /**
     * Created in onCreate and nullable, so every use goes through a safe call and does nothing if
     * it is missing.
     */
    private var presenter: EventDetailsPresenter? = null

    /**
     * Bound to the fragment's view, so it can be read only between view creation and view
     * destruction.
     */
    private val binding: FragmentEventDetailsBinding by viewBinding(FragmentEventDetailsBinding::bind)

    /**
     * Updated together with currentEvent each time presentEventList runs.
     */
    private var eventLocation: String = ""

    /**
     * Holds the last event passed to presentEventList. It stays null until a load succeeds, and
     * until then the session and event fields of the booking payload come out null.
     */
    private var currentEvent: EventDetails? = null

    /**
     * Stays -1 until handleFooterButtonClicking stores the session index chosen by the presenter.
     * presentCheckoutScreen later hands that stored index to the checkout screen.
     */
    private var sessionPosition: Int = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val repo = EventRepository()
        val adhocOrderRepository = AdHocOrderCostRepository()
        val interactor = EventDetailsInteractor(
            repo,
            adhocOrderRepository
        )
        presenter = EventDetailsPresenter(
            interactor,
            resourceWrapper,
            AppContextHolder.getInstance(),
            cbreConfig.theme,
            cbreConfig.buildingData
        )
        // Links the interactor back to the presenter so repository callbacks reach it. Without
        // this link the interactor's listener stays null and every result it receives is dropped.
        interactor.attachView(presenter)
    }

    override fun onPause() {
        super.onPause()
        // The view is re-attached in onResume.
        presenter?.attachView(null)
    }

    override fun onResume() {
        super.onResume()
        presenter?.attachView(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Attached here as well as in onResume, so the view is already attached when loadEvents is
        // called just below.
        presenter?.attachView(this)

        binding.toolbar.setTitle(getStringFromResourceWrapper(R.string.event_details_title))

        // These keys must match the ones written by the companion factories. newInstance writes
        // only EventId, so the other reads return null or false.
        val eventId = arguments?.getString("EventId")
        val bookingId = arguments?.getString("BookingId")
        val sessionId = arguments?.getString("SessionId")
        // Bundle.getBoolean returns false for a missing key, so isCancelled is null only when
        // there are no arguments at all.
        val isCancelled = arguments?.getBoolean("IsCancelled")
        val fromMyBooking = arguments?.getBoolean("FromMyBookings") ?: false
        // A null or empty id skips loading completely and only shows the error toast.
        if (eventId.isNullOrEmpty()) {
            showErrorMsg()
        } else {
            UiUtils.runWithContext(context) {
                presenter?.loadEvents(eventId, bookingId, sessionId, isCancelled, fromMyBooking)
            }
        }

        // The presenter decides what a click means and answers through handleFooterButtonClicking.
        binding.footerButton.setOnClickListener {
            presenter?.onFooterButtonClick()
        }

        (activity as? MainActivity)?.setBottomNavigationVisibility(View.GONE)
    }

    override fun presentEventList(
        items: List<ViewBindingItem<*>>,
        eventDetails: EventDetails,
        location: String,
        startEndTime: String
    ) {
        // The presenter's items are shown as they are. The event and location are kept for the
        // booking payload and the checkout screen.
        binding.recyclerView.setItems(items)
        currentEvent = eventDetails
        eventLocation = location
    }

    override fun showErrorMsg() {
        showShortToast(getStringFromResourceWrapper(R.string.event_api_error))
    }

    override fun handleFooterButtonClicking(
        sessionPosition: Int,
        events: ArrayList<ModelEventList>?,
        startTime: String?,
        eventTitle: String?
    ) {
        // The index is stored before branching so that presentCheckoutScreen, which the presenter
        // calls later, uses the same session. Until updateFooterButton's delayed block has set a
        // tag, the tag is null and its toString gives "null", so the click matches neither branch
        // and does nothing.
        this.sessionPosition = sessionPosition
        // The footer button's tag tells whether it currently books or cancels
        when (binding.footerButton.tag.toString()) {
            "book" -> {
                // A null events list blocks booking, even though the list itself is not read
                // inside this block.
                events?.let {
                    // Events with no custom fields are booked directly from the payload. Events
                    // with custom fields open the registration screen, which collects those fields
                    // first.
                    if (currentEvent?.customFields.isNullOrEmpty()) {
                        UiUtils.runWithContext(context) {
                            presenter?.requestBooking(getPayloadDataForBooking(sessionPosition))
                        }
                    } else {
                        EventRegistrationFragment.create(sessionPosition, currentEvent)
                            .display(requireActivity())
                    }
                }
            }
            "cancel" -> {
                // Stays empty, giving a dialog with no message body, unless both the title and the
                // start time are present.
                var msgTitleSubtitle = SpannableString("")

                if (!eventTitle.isNullOrEmpty() && !startTime.isNullOrEmpty()) {
                    val msgSubtitle =
                        SpannableString(getStringFromResourceWrapper(R.string.event_cancel_alert_subtitle))
                    // Builds the subtitle text followed by the "title plus time" string in bold.
                    msgTitleSubtitle = msgTitleSubtitle.concatSpannables(
                        msgSubtitle.concatSpannables(
                            (getStringFromResourceWrapper(
                                R.string.event_title_plus_time,
                                eventTitle,
                                startTime
                            )).boldString()
                        )
                    )
                }

                // The dialog is skipped when the fragment has no context, because the drawable
                // lookup needs one.
                context?.let {
                    val dialog = CbreModalDialog.create(getStringFromResourceWrapper(R.string.event_cancel_alert_title),
                        msgTitleSubtitle,
                        ContextCompat.getDrawable(it, R.drawable.ic_event_cancel_alert),
                        getStringFromResourceWrapper(R.string.cancel_booking),
                        getStringFromResourceWrapper(R.string.event_cancel_alert_keep),
                        false, object : CbreModalDialog.ModalDialogListener {
                            // Only the primary button, labelled cancel booking, triggers
                            // cancellation; the keep button has no handler here.
                            override fun onPrimaryButtonClick() {
                                UiUtils.runWithContext(context) {
                                    presenter?.cancelBooking()
                                }
                            }
                        })
                    dialog.show(parentFragmentManager, dialog.tag)
                }
            }
        }
    }

    /**
     * Builds the booking request body. sessionPosition must be a valid index into the session
     * list, or get throws. capture_fields is always empty because this path runs only for events
     * without custom fields.
     */
    private fun getPayloadDataForBooking(sessionPosition: Int): Map<String, Any?> {
        return mapOf(
            "customer_name" to cbreConfig.user.name,
            "customer_email" to cbreConfig.user.emailAddress,
            "customer_company" to cbreConfig.buildingData.tenant,
            "customer_mobile" to cbreConfig.user.mobileNumber,
            "session_time" to currentEvent?.sessionList?.get(sessionPosition)?.sessionTime,
            "sessionid" to currentEvent?.sessionList?.get(sessionPosition)?.sessionId,
            "eventid" to currentEvent?.eventID,
            "capture_fields" to arrayListOf<Map<String, Any>>(),
        ).toMutableMap()
    }

    /**
     * The presenter calls this after its cost lookup. It pairs the cost with the session index
     * stored by the last footer click.
     */
    override fun presentCheckoutScreen(
        adHocOrderCostItem: AdHocOrderCostItem,
        payLoadData: Map<String, Any?>
    ) {
        EventcheckoutFragment.create(sessionPosition, currentEvent, adHocOrderCostItem, payLoadData)
            .display(requireActivity())
    }

    override fun addBookingToCalendar(
        title: String?,
        eventLocation: String,
        eventDescription: String,
        startTime: Long,
        endTime: Long
    ) {
        // context is passed as it is and can be null if the fragment is detached.
        UserUtils.addToCalendar(context, title, eventDescription, eventLocation, startTime, endTime)
    }

    override fun displayEventCancelDetailScreen(startTime: String?, eventTitle: String?) {
        // Nothing is shown unless both strings are present, because both fill the cancel detail
        // text.
        if (startTime != null && eventTitle != null) {
            ConfirmationFragment.create(
                ConfirmationScreenModel(
                    R.drawable.ic_event_cancel_cross,
                    getStringFromResourceWrapper(R.string.event_booking),
                    getStringFromResourceWrapper(R.string.event_cancel_detail_text, eventTitle, startTime),
                    getStringFromResourceWrapper(R.string.processing_refund),
                    R.color.red_warning,
                    getStringFromResourceWrapper(R.string.event_cancel_email_notify),
                    getStringFromResourceWrapper(R.string.view_my_events),
                    getStringFromResourceWrapper(R.string.back_to_all_events)
                )
            ).display(requireActivity())
        }
    }

    /**
     * Every branch changes the button inside postDelayed after 200 ms. The tag that
     * handleFooterButtonClicking reads therefore changes only after that delay.
     */
    override fun updateFooterButton(
        cost: String,
        isBookingAvailable: Boolean,
        sessionStatus: EventSessionStatus,
        selectedSession: EventSession?
    ) {
        when (sessionStatus) {
            EventSessionStatus.BOOKED -> {
                binding.footerButton.apply {
                    postDelayed({
                        // A null allowCancel counts as allowed, but userBooked must be exactly
                        // "1". For example, allowCancel null with userBooked "1" shows the button,
                        // while allowCancel false hides it.
                        visibility = if (
                            selectedSession?.allowCancel != false && selectedSession?.userBooked == "1"
                        ) View.VISIBLE else View.GONE
                        setText(getStringFromResourceWrapper(R.string.cancel_booking))
                        buttonView.style = ButtonStyle.DESTRUCTIVE
                        tag = "cancel"
                    }, 200)
                }
            }
            // Sold-out sessions get no footer action.
            EventSessionStatus.SOLD_OUT -> {
                binding.footerButton.apply {
                    postDelayed({ visibility = View.GONE }, 200)
                }
            }
            // Both cancelled and cancelling sessions hide the button, so a cancellation cannot be
            // started twice.
            EventSessionStatus.CANCELLED, EventSessionStatus.CANCELLING -> {
                binding.footerButton.apply {
                    postDelayed({ visibility = View.GONE }, 200)
                }
            }
            else -> {
                // NORMAL and CLOSED both reach this branch. Booking needs all three conditions; a
                // null allowBooking counts as false, and an empty cost string hides the button.
                if (isBookingAvailable && cost.isNotEmpty() && selectedSession?.allowBooking == true) {
                    binding.footerButton.apply {
                        postDelayed({
                            visibility = View.VISIBLE
                            setText(getStringFromResourceWrapper(R.string.book_now))
                            buttonView.style = ButtonStyle.FILLED
                            tag = "book"
                        }, 200)
                    }
                } else {
                    binding.footerButton.apply {
                        postDelayed({ visibility = View.GONE }, 200)
                    }
                }
            }
        }
    }

    /**
     * Opens the link with ACTION_VIEW, so whichever app handles the URI shows it.
     */
    override fun presentMeetingLinkTapped(meetingLink: String) {
        val browserIntent =
            Intent(Intent.ACTION_VIEW, Uri.parse(meetingLink))
        startActivitySafely(browserIntent, requireContext())
    }

    companion object {
        /**
         * Sets only EventId, so the load runs with null booking and session IDs and both flags
         * false.
         */
        fun newInstance(eventId: String?): EventDetailsFragment {
            return EventDetailsFragment().apply {
                arguments = bundleOf(
                    "EventId" to eventId
                )
            }
        }

        /**
         * Carries the booking context into the load. A null isCancelled is still stored under its
         * key.
         */
        fun newInstanceWithBooking(
            eventId: String?,
            bookingId: String?,
            sessionId: String?,
            isCancelled: Boolean?,
            fromMyBookings: Boolean
        ): EventDetailsFragment {
            return EventDetailsFragment().apply {
                arguments = bundleOf(
                    "EventId" to eventId,
                    "BookingId" to bookingId,
                    "SessionId" to sessionId,
                    "IsCancelled" to isCancelled,
                    "FromMyBookings" to fromMyBookings
                )
            }
        }
    }
}
