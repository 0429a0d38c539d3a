/*
 * Connects MyEventsPresenter to EventRepository for two requests: fetching the user's bookings and
 * cancelling one of them. Each call gives the repository an anonymous ResponseCallback that
 * forwards success or failure to the listener stored by attachPresenter. Errors are reduced to
 * ErrorResponse.message. attachPresenter has to run before any response arrives, because both
 * listener fields are lateinit and reading them unset throws.
 */
package com.dalteza.fusionapplication.feature.events.bookings

import app.booking2.MyEventsList
import com.dalteza.fusionapplication.data.model.ErrorResponse
import com.dalteza.fusionapplication.common.base.BaseInteractor
import com.dalteza.fusionapplication.data.ResponseCallback
import com.dalteza.fusionapplication.data.model.response.events.EventCancellationResponse
import com.dalteza.fusionapplication.data.repository.EventRepository

class MyEventsInteractor(private val repository: EventRepository) : BaseInteractor() {

    /**
     * The listener for booking-list results; a null list or a null message is passed on unchanged.
     */
    interface MyBookingsListCallback {
        fun onMyBookingsLoaded(myBookings: MyEventsList?)
        fun onMyBookingsError(message: String?)
    }

    /**
     * The listener for cancellation results, keeping the response object so that the presenter can
     * match it to a card.
     */
    interface CancelBookingCallback {
        fun onCancelBookingError(message: String?)
        fun onCancelBookingSuccess(response: EventCancellationResponse?)
    }

    /**
     * attachPresenter sets both fields to the same presenter.
     */
    private lateinit var onMyBookingsListCallbackListener: MyBookingsListCallback
    private lateinit var onCancelBookingCallbackListener: CancelBookingCallback

    fun cancelBooking(bookingId: String?, sessionId: String?, sessionTime: String?) {
        // All three values are passed to the repository unchanged, nulls included.
        repository.cancelEvents(
            bookingId, sessionId, sessionTime,
            object : ResponseCallback<EventCancellationResponse> {
                override fun onSuccess(response: EventCancellationResponse?) {
                    onCancelBookingCallbackListener.onCancelBookingSuccess(response)
                }

                override fun onError(errorResponse: ErrorResponse) {
                    onCancelBookingCallbackListener.onCancelBookingError(
                        errorResponse.message
                    )
                }
            })
    }


    fun loadMyBookings() {
        repository.getMyBooking(object : ResponseCallback<MyEventsList> {
            override fun onSuccess(response: MyEventsList?) {
                onMyBookingsListCallbackListener.onMyBookingsLoaded(response)
            }

            override fun onError(errorResponse: ErrorResponse) {
                onMyBookingsListCallbackListener.onMyBookingsError(errorResponse.message)
            }
        })
    }

    /**
     * Both callback roles are filled by one presenter, so a later call replaces both listeners at
     * once.
     */
    fun attachPresenter(presenter: MyEventsPresenter) {
        this.onMyBookingsListCallbackListener = presenter
        this.onCancelBookingCallbackListener = presenter
    }
}
