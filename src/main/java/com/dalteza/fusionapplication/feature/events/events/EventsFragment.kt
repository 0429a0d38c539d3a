/*
 * Shows a list of events for a category, or opens one event's details when created with an event
 * id, and updates the shown list when a booking cancellation arrives. onCreate reads the arguments
 * and wires a new EventsInteractor and EventsPresenter to each other. It also registers with a
 * parent EventMainFragment for category changes and starts observing the activity-scoped
 * CancellationObservable. The presenter's view is set while the fragment has a view and cleared in
 * onDestroyView, so presenter calls made in between do nothing. Loaded lists arrive through
 * presentEventList, which keeps them in eventList for the cancellation observer to edit.
 */
package com.dalteza.fusionapplication.feature.events.events

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.common.base.CbreFragment
import com.dalteza.fusionapplication.common.consts.AppConsts
import com.dalteza.fusionapplication.customview.SpacingItemDecoration
import com.dalteza.fusionapplication.data.repository.EventRepository
import com.dalteza.fusionapplication.databinding.FragmentEventsBinding
import com.dalteza.fusionapplication.feature.events.details.EventDetailsFragment
import com.dalteza.fusionapplication.feature.events.main.EventMainFragment
import com.dalteza.fusionapplication.feature.events.utils.CancellationObservable
import com.dalteza.fusionapplication.utility.UiUtils
import com.zhuinden.fragmentviewbindingdelegatekt.viewBinding
import app.ui.events.EventViewModel
import app.format.bindItems

class EventsFragment : CbreFragment(R.layout.fragment_events),
    EventsPresenter.EventsView,
    EventMainFragment.OnEventCategorySelectedListener {

    private val binding by viewBinding(FragmentEventsBinding::bind)

    private var eventsPresenter: EventsPresenter? = null

    /**
     * Event to open on start; read from the arguments and set to null once its details are posted,
     * so setupViews opens it only once.
     */
    private var eventId: String? = null
    private var category: String? = null
    private lateinit var cancellationObservable: CancellationObservable
    private var bundle: Bundle? = null
    /**
     * Last list handed to presentEventList; the cancellation observer edits its sessions in place
     * and binds it again.
     */
    private var eventList: List<EventViewModel> = ArrayList()

    /**********************************************************************************************/
    // Companion
    /**********************************************************************************************/

    companion object {

        // Both values may be null; the "EventId" key must match the literal read in onCreate.
        fun newInstance(eventPayload: String?, calledCategory: String?): EventsFragment {
            return EventsFragment().apply {
                arguments = bundleOf(
                    "EventId" to eventPayload,
                    AppConsts.BUNDLE_ARGUMENT_KEYS.CATEGORY_KEY.key to calledCategory,
                )
            }
        }
    }

    /**********************************************************************************************/
    // Fragment Lifecycle
    /**********************************************************************************************/


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        eventsPresenter?.view = this
        setupViews()
    }

    /**Lifecycle of fragments: -----------
    onAttach
    onCreate
    onCreateView
    onViewCreated
    onStart
    onResume
    onPause
    onStop
    onDestroyView
    onDestroy
    onDetach */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        bundle = arguments
        bundle?.let {
            eventId = it.getString("EventId")
            category = it.getString(AppConsts.BUNDLE_ARGUMENT_KEYS.CATEGORY_KEY.key)
            // Removing the id from the arguments means a fragment recreated from saved state reads
            // no event id, so it loads the list instead of reopening the details.
            it.remove("EventId")
        }


        // Interactor and presenter point at each other: the presenter calls the interactor, and
        // the interactor reports results back through setCallback, so both must be wired before
        // any load.
        val interactor = EventsInteractor(EventRepository())
        eventsPresenter = EventsPresenter(interactor, cbreConfig.buildingData, resourceWrapper)
        interactor.setCallback(eventsPresenter)

        val parentFragment = parentFragment
        // This fragment hears category changes only when nested in an EventMainFragment; otherwise
        // it keeps the category from its arguments.
        if (parentFragment is EventMainFragment) {
            parentFragment.setEventCategorySelectedListener(this)
        }
        activity?.let {
            cancellationObservable = ViewModelProvider(it)[CancellationObservable::class.java]
        }

        // Runs after cancellationObservable is assigned above, because it reads that field.
        observeOnCancellation()
    }

    override fun onResume() {
        super.onResume()
        eventsPresenter?.view = this
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the view reference keeps presenter callbacks that arrive after the view is gone
        // from reaching this fragment; onViewCreated and onResume set it again.
        eventsPresenter?.view = null
    }

    /**********************************************************************************************/
    // ObserveValue
    /**********************************************************************************************/

    private fun observeOnCancellation() {

        // Each emission carries an eventID and a sessionId. For example, eventID "E1" with
        // sessionId "S2" marks session S2 of item E1 as not sold out with userBooked "0", leaving
        // other sessions and items as they were.
        cancellationObservable.responseData.observe(this) {

            binding.eventsRecyclerView.bindItems(emptyList())

            for (eventItem in eventList) {
                if (eventItem.itemId == it?.eventID) {
                    eventItem.sessionList?.forEach { session ->
                        if (session.sessionId == it?.sessionId) {
                            session.soldOut = false
                            session.userBooked = "0"
                        }
                    }
                }
            }
            //send a temporary eventList which uncheck the user booking against the selected events and update the revisedList on UI.
            if (!eventId.isNullOrEmpty()) {
                // While an event id is still set, only the item with that id is bound; otherwise
                // the whole edited list is.
                val revisedList = eventList.filter { it.itemId == eventId }
                binding.eventsRecyclerView.bindItems(revisedList)
            } else {
                binding.eventsRecyclerView.bindItems(eventList)
            }
        }
    }


    /**********************************************************************************************/
    // Setup
    /**********************************************************************************************/

    private fun setupViews(){

        // Setup views
        binding.eventsRecyclerView.addItemDecoration(SpacingItemDecoration())

        // The elvis branch runs when let yields null: when no event id was passed, or when view is
        // null so post is skipped.
        eventId?.let {

            // Clear eventID to prevent showing the same event twice
            eventId = null
            // Posting queues the details screen to open after onViewCreated returns, not inside
            // it.
            view?.post {
                presentEventDetails(it)
            }

        } ?: UiUtils.postOnLoaded(context) {
            // Loads with the category from the arguments, which may be null.
            eventsPresenter?.loadEvents(category, eventID = null)
        }
    }

    /**********************************************************************************************/
    // CleanUp
    /**********************************************************************************************/


    override fun clearDataInView() {
        // Called by the presenter before a category reload, so the old items stop showing while
        // the new ones load.
        binding.eventsRecyclerView.adapter = null
    }

    /**********************************************************************************************/
    // Presenter View Methods
    /**********************************************************************************************/


    override fun hideLoading() {
        binding.eventsProgressBar.appProgressBar.visibility = View.GONE
    }

    override fun presentEventDetails(sessionId: String?) {
        sessionId?.let {
            // Null ids are ignored; the same method serves both the start-up event id and the item
            // clicks mapped in EventsPresenter.
            EventDetailsFragment.newInstance(sessionId).display(requireActivity())
        }
    }

    /**
     * Returns early when the view is gone, so a late response neither touches the binding nor
     * replaces eventList.
     */
    override fun presentEventList(eventViewModels: List<EventViewModel>) {
        // View not available
        if(view == null) return
        this.eventList = eventViewModels

        binding.eventsRecyclerView.bindItems(eventViewModels)
    }

    override fun showLoading() {
        binding.eventsProgressBar.appProgressBar.visibility = View.VISIBLE
    }

    /**********************************************************************************************/
    // Callback
    /**********************************************************************************************/


    override fun onEventCategorySelected(selectedCategory: String?) {
        // The presenter clears the shown list and reloads with this category and no event id.
        eventsPresenter?.selectCategory(selectedCategory)
    }
}
