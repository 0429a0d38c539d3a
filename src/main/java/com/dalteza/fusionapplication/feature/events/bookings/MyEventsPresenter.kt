/*
 * Turns booking data into card models for MyEventsView and decides what happens after a
 * cancellation. loadMyBookings and cancelBooking show the loader and then delegate to the
 * interactor, whose callbacks come back into onMyBookingsLoaded, onMyBookingsError,
 * onCancelBookingSuccess and onCancelBookingError. The last mapped list is kept so that a
 * cancellation result can be matched to its card by event id. Every view call is null-safe, so
 * nothing is shown while no view is attached.
 */
package com.dalteza.fusionapplication.feature.events.bookings

import app.booking2.MyEventsList
import app.eventcard.EventCardModel
import app.eventmapping.toCardModel
import app.format.shortDateLabel
import com.dalteza.fusionapplication.common.base.BasePresenter
import com.dalteza.fusionapplication.data.model.BuildingDataModel
import com.dalteza.fusionapplication.data.model.response.events.EventCancellationResponse

class MyEventsPresenter(
    private val interactor: MyEventsInteractor,
    private val buildingData: BuildingDataModel,
) : MyEventsInteractor.MyBookingsListCallback,
    MyEventsInteractor.CancelBookingCallback,
    BasePresenter() {

    interface MyEventsView : BasePresenter.BaseView {
        fun presentMyBookingsList(myEvents: List<EventCardModel>)
        fun presentMyBookingDetail(
            eventId: String?,
            sessionId: String?,
            bookingId: String?,
            hideBooking: Boolean?,
        )
        fun displayEventCancelDetailScreen(
            eventTitle: String?,
            sessionTime: String?
        )

        fun notifyCancellationCompleted(response: EventCancellationResponse?)
        fun showCancellationDialog(
            eventTitle: String?,
            bookingId: String?,
            sessionId: String?,
            sessionTime: String?
        )
        fun showErrorToast(message: String?)
    }

    /**
     * This stays empty until the first successful load, and each load replaces it completely.
     */
    private var myEvents: List<EventCardModel> = emptyList()

    var view: MyEventsView? = null

    override fun onMyBookingsLoaded(myBookings: MyEventsList?) {
        view?.hideLoading()
        // Each booking is mapped with two actions: cancel opens the cancellation dialog, and tap
        // opens the details, ignoring the last two arguments. A null response or list gives an
        // empty list, which the fragment shows as the empty state.
        myEvents = myBookings?.myBookingsList?.map {
            it.toCardModel(
                buildingData,
                { eventTitle, bookingId, sessionId, sessionTime -> view?.showCancellationDialog(eventTitle, bookingId, sessionId, sessionTime) },
                { eventId, sessionId, bookingId, hideBooking, _, _ -> view?.presentMyBookingDetail(eventId, sessionId, bookingId, hideBooking)  }
            )
        } ?: emptyList()

        view?.presentMyBookingsList(myEvents)
    }

    /**
     * A load error only hides the loader; the message is not shown.
     */
    override fun onMyBookingsError(message: String?) {
        view?.hideLoading()
    }

    override fun onCancelBookingError(message: String?) {
        view?.hideLoading()
        view?.showErrorToast(message)

    }

    override fun onCancelBookingSuccess(response: EventCancellationResponse?) {

        //Display refund card.
        if (!myEvents.firstOrNull { it.eventId == response?.eventID }?.cost.equals(
                "free",
                ignoreCase = true
            )
        ) {
            val bookingModel = myEvents.firstOrNull { it.eventId == response?.eventID }

            // The title and the short date label feed the refund screen; the fragment shows
            // nothing if either of them is null.
            val cancelledBookingDetail = Pair(
                bookingModel?.title,
                bookingModel?.sessionStartTime.shortDateLabel()
            )

            view?.hideLoading()
            view?.displayEventCancelDetailScreen(
                cancelledBookingDetail.first,
                cancelledBookingDetail.second,
            )
        } else {
            // A free booking just reloads the list, which shows the loader again until
            // onMyBookingsLoaded hides it. The refund branch does not reload.
            loadMyBookings()
        }
        // This runs in both branches, so observers hear about every successful cancellation.
        view?.notifyCancellationCompleted(response)
    }

    fun cancelBooking(bookingId: String?, sessionId: String?, sessionTime: String?) {
        // The loader is hidden by whichever cancellation callback follows, except in the
        // free-booking case, where the reload's callback hides it.
        view?.showLoading()
        interactor.cancelBooking(bookingId, sessionId, sessionTime)
    }

    fun loadMyBookings() {
        view?.showLoading()
        interactor.loadMyBookings()
    }
}
