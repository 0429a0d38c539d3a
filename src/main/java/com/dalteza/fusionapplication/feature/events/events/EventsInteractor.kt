/*
 * Fetches events through EventRepository and passes the outcome to the single callback set with
 * setCallback, which the fragment sets to the presenter. Until a callback is set, or after it is
 * set to null, results are dropped.
 */
package com.dalteza.fusionapplication.feature.events.events

import com.dalteza.fusionapplication.common.base.BaseInteractor
import com.dalteza.fusionapplication.data.ResponseCallback
import com.dalteza.fusionapplication.data.model.response.events.Events
import com.dalteza.fusionapplication.data.repository.EventRepository
import timber.log.Timber
import com.dalteza.fusionapplication.data.model.ErrorResponse

class EventsInteractor(private val eventsRepository: EventRepository) : BaseInteractor() {


    private var callback: EventsInteractorCallback? = null

    fun loadEvents(category: String?, eventID: String?) {
        eventsRepository.getEvents(category,
            eventID,
            object : ResponseCallback<Events> {
                override fun onError(errorResponse: ErrorResponse) {
                    // Logs the error message, then forwards only the message, which may be null.
                    Timber.d(errorResponse.message)
                    callback?.onError(errorResponse.message)
                }

                override fun onSuccess(response: Events?) {
                    // A null response is passed on as is; the receiver decides what to show.
                    callback?.onEventsLoaded(response)
                }
            })
    }

    fun setCallback(callback: EventsInteractorCallback?) {
        this.callback = callback
    }

    interface EventsInteractorCallback {
        fun onEventsLoaded(eventList: Events?)
        fun onError(message: String?)
    }
}
