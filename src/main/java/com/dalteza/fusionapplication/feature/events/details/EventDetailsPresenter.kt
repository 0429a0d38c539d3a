/*
 * Drives the event details screen between EventDetailsInteractor and an EventDetailsView.
 * loadEvents records the requested session, and the interactor answers through the listener
 * methods. showEvents stores the event and session position that later calls read. Booking takes
 * two steps: requestBooking keeps the payload and asks for a cost, and showAdHocOrderCost passes
 * both to the checkout. The view may be null, and view calls are skipped then.
 */
package com.dalteza.fusionapplication.feature.events.details

import app.eventmapping.toModelEvent
import app.format.shortDateLabel
import com.dalteza.fusionapplication.common.base.AppContextHolder
import com.dalteza.fusionapplication.common.base.ResourceWrapper
import com.dalteza.fusionapplication.data.model.BuildingDataModel
import com.dalteza.fusionapplication.data.model.ThemeModel
import com.dalteza.fusionapplication.data.model.request.adhocorder.AdHocOrderCostRequest
import com.dalteza.fusionapplication.data.model.request.adhocorder.CaptureFieldsModel
import com.dalteza.fusionapplication.data.model.response.events.EventCancellationResponse
import com.dalteza.fusionapplication.data.model.response.events.EventDetails
import com.dalteza.fusionapplication.data.model.response.events.EventSession
import com.dalteza.fusionapplication.data.model.response.events.Events
import com.dalteza.fusionapplication.feature.concierge.request.AdHocOrderCostItem
import com.dalteza.fusionapplication.feature.events.ModelEventList
import ui.adapter.ViewBindingItem

/**
 * The event details screen: loads the event, picks the session (the one asked for, else the
 * first), shows its rows and the footer button state, books through the cost check and the
 * checkout, and cancels a booking.
 */
class EventDetailsPresenter(
    private val interactor: EventDetailsInteractor,
    private val resourceWrapper: ResourceWrapper,
    private val contextWrapper: AppContextHolder?,
    private val theme: ThemeModel?,
    private val buildingData: BuildingDataModel?
) : EventDetailsInteractor.EventDetailsListener {

    interface EventDetailsView {
        fun presentEventList(items: List<ViewBindingItem<*>>, eventDetails: EventDetails, location: String, startEndTime: String)
        fun showErrorMsg()
        fun handleFooterButtonClicking(sessionPosition: Int, events: ArrayList<ModelEventList>?, startTime: String?, eventTitle: String?)
        fun presentCheckoutScreen(adHocOrderCostItem: AdHocOrderCostItem, payLoadData: Map<String, Any?>)
        fun addBookingToCalendar(title: String?, eventLocation: String, eventDescription: String, startTime: Long, endTime: Long)
        fun displayEventCancelDetailScreen(startTime: String?, eventTitle: String?)
        fun updateFooterButton(cost: String, isBookingAvailable: Boolean, sessionStatus: EventSessionStatus, selectedSession: EventSession?)
        fun presentMeetingLinkTapped(meetingLink: String)
    }

    private var view: EventDetailsView? = null
    /**
     * Set only by showEvents, so until then footer clicks do nothing and a cancel sends nulls.
     */
    private var event: EventDetails? = null
    /**
     * -1 means no session, and any index outside the list also makes session null.
     */
    private var sessionPosition = -1
    private var bookingId: String? = null
    /**
     * Kept between requestBooking and the cost reply, so the checkout books with the payload that
     * was priced.
     */
    private var pendingPayload: Map<String, Any?> = emptyMap()

    /**
     * Recomputed on every read from the current event and position.
     */
    private val session: EventSession? get() = event?.sessionList?.getOrNull(sessionPosition)

    fun attachView(view: EventDetailsView?) {
        this.view = view
    }

    fun loadEvents(eventId: String, bookingId: String?, sessionId: String?, isCancelled: Boolean?, fromMyBookings: Boolean) {
        this.bookingId = bookingId
        // Stored before the interactor call because showEvents reads it to pick the session.
        pendingSessionId = sessionId
        interactor.loadEvents(eventId, bookingId, isCancelled, fromMyBookings)
    }

    /**
     * The session id asked for by the last loadEvents.
     */
    private var pendingSessionId: String? = null

    override fun showEvents(events: Events, bookingId: String?, isCancelled: Boolean?, fromMyBookings: Boolean) {
        // A missing or empty event list shows the error, and nothing else is updated.
        val details = events.eventList?.firstOrNull() ?: run { view?.showErrorMsg(); return }
        event = details
        val sessions = details.sessionList.orEmpty()
        // For example, sessions [A, B, C] with pending id B give 1, an id that matches no session
        // gives 0, and no sessions give -1.
        sessionPosition = sessions.indexOfFirst { it.sessionId == pendingSessionId }
            .takeIf { it >= 0 } ?: if (sessions.isEmpty()) -1 else 0
        val selected = session
        val items = listOf<ViewBindingItem<*>>(
            EventInfoItem("event", details.title, details.description),
            EventInfoItem("location", null, details.location),
            EventInfoItem("session", selected?.startEndTime, selected?.duration)
        )
        view?.presentEventList(items, details, details.location.orEmpty(), selected?.startEndTime.orEmpty())
        // Order matters: a cancelled booking or session wins over booked, and booked wins over
        // sold out, so a seat the user booked in a sold-out session shows as booked. userBooked
        // counts as booked only when it is the string "1".
        val status = when {
            isCancelled == true || selected?.hasCancelled == true -> EventSessionStatus.CANCELLED
            selected?.userBooked == "1" -> EventSessionStatus.BOOKED
            selected?.soldOut == true -> EventSessionStatus.SOLD_OUT
            else -> EventSessionStatus.NORMAL
        }
        // Booking is marked available whenever a session was selected, whatever the status.
        view?.updateFooterButton(details.cost, selected != null, status, selected)
    }

    fun onFooterButtonClick() {
        val details = event ?: return
        // The event is passed as a one-element list in the older ModelEventList form.
        view?.handleFooterButtonClicking(sessionPosition, arrayListOf(details.toModelEvent()), session?.sessionTime, details.title)
    }

    /** Prices the booking first; the checkout screen books it with the same payload. */
    @Suppress("UNCHECKED_CAST")
    fun requestBooking(payLoadData: Map<String, Any?>) {
        pendingPayload = payLoadData
        val request = AdHocOrderCostRequest()
        request.orderType = AdHocOrderCostRequest.EVENT_REQUEST
        // Missing capture fields, or capture fields that are not a list, give an empty list. The
        // cast is unchecked, so the list's elements are not checked.
        request.captureFields = payLoadData["capture_fields"] as? List<CaptureFieldsModel> ?: arrayListOf<CaptureFieldsModel>()
        // A value that is not a String throws ClassCastException here.
        request.eventId = payLoadData["eventid"] as String?
        request.sessionId = payLoadData["sessionid"] as String?
        request.sessionTime = payLoadData["session_time"] as String?
        interactor.requestAdHocOrderCost(request)
    }

    fun cancelBooking() {
        // the repository sends these as the event, its session and the session's time (as my events does)
        interactor.cancelEvent(event?.eventID, session?.sessionId, session?.sessionTime)
    }

    override fun showCancellationResult(response: EventCancellationResponse?) {
        // Uses the session still selected on this screen and ignores the response.
        view?.displayEventCancelDetailScreen(session?.sessionTime.shortDateLabel(), event?.title)
    }

    override fun showError(errorMsg: String?) {
        view?.showErrorMsg()
    }

    override fun showAdHocOrderCost(item: AdHocOrderCostItem) {
        // Pairs the priced item with the payload kept by requestBooking, and a second
        // requestBooking before the reply replaces that payload.
        view?.presentCheckoutScreen(item, pendingPayload)
    }

    /**
     * Cost errors show the same generic message as load errors.
     */
    override fun showAdHocOrderError() {
        view?.showErrorMsg()
    }
}
