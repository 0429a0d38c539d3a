/*
 * Drives the events screen: it shows loading, asks EventsInteractor for events, then hides loading
 * and turns each returned event into an EventViewModel for the view. Every view call goes through
 * the nullable view, so replies arriving while no view is attached are dropped.
 */
package com.dalteza.fusionapplication.feature.events.events

import app.eventmapping.toEventItem
import app.ui.events.EventViewModel
import com.dalteza.fusionapplication.common.base.BasePresenter
import com.dalteza.fusionapplication.common.base.ResourceProvider
import com.dalteza.fusionapplication.data.model.BuildingDataModel
import com.dalteza.fusionapplication.data.model.response.events.Events

class EventsPresenter(private val interactor: EventsInteractor,
                      private val buildingData: BuildingDataModel,
                      private val resourceProvider: ResourceProvider) :
    BasePresenter(), EventsInteractor.EventsInteractorCallback {

    var view: EventsView? = null

    fun loadEvents(category: String?, eventID: String?) {
        // Loading is shown before the request; both onEventsLoaded and onError hide it.
        view?.showLoading()
        interactor.loadEvents(category, eventID)
    }

    fun selectCategory(selectedCategory: String?) {
        view?.clearDataInView()
        loadEvents(selectedCategory, null)
    }

    /**********************************************************************************************/
    // EventsInteractorCallback
    /**********************************************************************************************/


    override fun onError(message: String?) {
        // Only the loading indicator is hidden; the message is not shown and the current list
        // stays.
        view?.hideLoading()
    }

    override fun onEventsLoaded(eventList: Events?) {
        view?.hideLoading()
        // A null response or null eventList yields an empty list for the view. The click lambda
        // reads view at click time, so clicks after the view is cleared open nothing.
        val list = eventList?.eventList
            ?.map { it.toEventItem(resourceProvider, buildingData) { eventId -> view?.presentEventDetails(eventId) } }
            ?: listOf()

        view?.presentEventList(list)
    }

    /**********************************************************************************************/
    // View
    /**********************************************************************************************/

    interface EventsView : BasePresenter.BaseView {
        fun presentEventList(eventViewModels: List<EventViewModel>)
        fun presentEventDetails(sessionId: String?)
        fun clearDataInView()
}
}
