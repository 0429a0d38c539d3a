/*
 * Wraps the event and ad-hoc cost repositories and turns each asynchronous repository callback
 * into a call on the attached EventDetailsListener. The listener is set through attachView, and
 * every callback uses a safe call, so results that arrive with no listener attached are dropped.
 * Event loading treats a null or empty event list as an error, while cancellation passes its
 * response on unchecked.
 */
package com.dalteza.fusionapplication.feature.events.details

import com.dalteza.fusionapplication.common.base.BaseInteractor
import com.dalteza.fusionapplication.data.ResponseCallback
import com.dalteza.fusionapplication.data.model.request.adhocorder.AdHocOrderCostRequest
import com.dalteza.fusionapplication.data.model.response.adhocorder.AdHocOrderCostResponse
import com.dalteza.fusionapplication.data.model.response.events.EventCancellationResponse
import com.dalteza.fusionapplication.data.model.response.events.Events
import com.dalteza.fusionapplication.data.repository.AdHocOrderCostRepository
import com.dalteza.fusionapplication.data.repository.EventRepository
import com.dalteza.fusionapplication.feature.concierge.request.AdHocOrderCostItem
import com.dalteza.fusionapplication.data.model.ErrorResponse
import timber.log.Timber

class EventDetailsInteractor(
    private val eventsRepository: EventRepository,
    private val adhocOrderRepository: AdHocOrderCostRepository
) : BaseInteractor() {

    private var view: EventDetailsListener? = null

    /**
     * A null response counts as a failure, exactly like a repository error.
     */
    fun requestAdHocOrderCost(request: AdHocOrderCostRequest) {
        adhocOrderRepository.getAdHocOrderCost(request, object :
            ResponseCallback<AdHocOrderCostResponse> {
            override fun onSuccess(response: AdHocOrderCostResponse?) {
                response?.let {
                    view?.showAdHocOrderCost(it.mapDataToAdHocOrderCost())
                } ?: run {
                    view?.showAdHocOrderError()
                }
            }

            override fun onError(errorResponse: ErrorResponse) {
                view?.showAdHocOrderError()
            }
        })
    }

    fun cancelEvent(eventId: String?, bookingId: String?, sessionId: String?) {
        eventsRepository.cancelEvents(eventId, bookingId, sessionId, object :
            ResponseCallback<EventCancellationResponse> {
            override fun onSuccess(response: EventCancellationResponse?) {
                // A null response is forwarded too; the listener must handle it.
                view?.showCancellationResult(response)
            }

            override fun onError(errorResponse: ErrorResponse) {
                Timber.d(errorResponse.message)
                view?.showError(errorResponse.message)
            }
        })
    }

    /**
     * Only eventId is sent to the repository. bookingId, isCancelled and fromMyBookings are just
     * carried through to showEvents.
     */
    fun loadEvents(eventId: String, bookingId: String?, isCancelled: Boolean?, fromMyBookings: Boolean) {
        eventsRepository.getEvents(null, eventId, object : ResponseCallback<Events> {
            override fun onSuccess(events: Events?) {
                if (events == null || events.eventList.isNullOrEmpty()) {
                    // A null message marks an empty result, while repository errors pass along
                    // their own message.
                    view?.showError(null)
                    return
                }
                view?.showEvents(events, bookingId, isCancelled, fromMyBookings)
            }

            override fun onError(errorResponse: ErrorResponse) {
                Timber.d(errorResponse.message)
                view?.showError(errorResponse.message)
            }
        })
    }

    fun attachView(view: EventDetailsListener?) {
        this.view = view
    }

    /**
     * Each call here answers one of the three request methods above.
     */
    interface EventDetailsListener {
        fun showEvents(events: Events, bookingId: String?, isCancelled: Boolean?, fromMyBookings: Boolean)
        fun showCancellationResult(response: EventCancellationResponse?)
        fun showError(errorMsg: String?)
        fun showAdHocOrderCost(item: AdHocOrderCostItem)
        fun showAdHocOrderError()
    }
}
