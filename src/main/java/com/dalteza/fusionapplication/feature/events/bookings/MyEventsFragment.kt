/*
 * Lists the user's event bookings and handles cancelling them, acting as the view for
 * MyEventsPresenter. onCreate builds a MyEventsInteractor over an EventRepository and a presenter
 * with the building data, then registers the presenter as the interactor's callback. It also
 * fetches the activity-scoped CancellationObservable. The presenter's view reference is set in
 * onViewCreated and onResume and cleared in onDestroyView, so results that arrive while no view is
 * attached are dropped by the presenter's null-safe calls. Tapping a card opens the event details,
 * and its cancel action opens a modal whose confirm button asks the presenter to cancel.
 */
package com.dalteza.fusionapplication.feature.events.bookings

import android.os.Bundle
import android.text.SpannableString
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import app.eventcard.EventCardModel
import app.format.setItems
import app.format.boldString
import app.format.concatSpannables
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.common.CbreModalDialog
import com.dalteza.fusionapplication.common.ConfirmationFragment
import com.dalteza.fusionapplication.common.ConfirmationScreenModel
import com.dalteza.fusionapplication.common.base.CbreFragment
import com.dalteza.fusionapplication.customview.SpacingItemDecoration
import com.dalteza.fusionapplication.data.model.response.events.EventCancellationResponse
import com.dalteza.fusionapplication.data.repository.EventRepository
import com.dalteza.fusionapplication.databinding.FragmentEventsMybookingsListBinding
import com.dalteza.fusionapplication.feature.events.details.EventDetailsFragment
import com.dalteza.fusionapplication.feature.events.utils.CancellationObservable
import com.dalteza.fusionapplication.utility.UiUtils
import com.zhuinden.fragmentviewbindingdelegatekt.viewBinding

class MyEventsFragment : CbreFragment(R.layout.fragment_events_mybookings_list),
    MyEventsPresenter.MyEventsView {

    private val binding by viewBinding(FragmentEventsMybookingsListBinding::bind)
    /**
     * Created lazily on first access, which happens while onCreate builds the interactor.
     */
    private val eventsRepository: EventRepository by lazy { EventRepository() }
    private lateinit var interactor: MyEventsInteractor
    private lateinit var presenter: MyEventsPresenter
    private var myEventsAdapterItem: List<EventCardModel>? = null
    /**
     * Assigned only when onCreate runs with an activity attached. Because it is scoped to the
     * activity, every fragment in that activity gets the same instance.
     */
    private lateinit var cancellationObservable: CancellationObservable
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        interactor = MyEventsInteractor(eventsRepository)
        presenter = MyEventsPresenter(interactor, cbreConfig.buildingData)
        // This must run before any load or cancel request, because the interactor's listener
        // fields are lateinit and are read when the repository answers.
        interactor.attachPresenter(presenter)
        activity?.let {
            cancellationObservable =
                ViewModelProvider(it).get(CancellationObservable::class.java)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the reference stops presenter callbacks from touching the binding after the
        // view is gone.
        presenter.view = null
    }

    override fun onResume() {
        super.onResume()
        // This is the same assignment as in onViewCreated. It restores the reference when the
        // fragment resumes with a view that still exists.
        presenter.view = this@MyEventsFragment

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter.view = this@MyEventsFragment
        binding.eventMyBookingsListRv.addItemDecoration(SpacingItemDecoration())
        UiUtils.runWhenReady(context) {
            presenter.loadMyBookings()
        }
    }


    override fun presentMyBookingDetail(
        eventId: String?,
        sessionId: String?,
        bookingId: String?,
        hideBooking: Boolean?,
    ) {
        // A card without an event id does nothing when tapped. The final true is passed through to
        // newInstanceWithBooking together with the booking id, session id and hide flag.
        eventId?.let {
            EventDetailsFragment.newInstanceWithBooking(it, bookingId, sessionId, hideBooking, true)
                .display(activity)

        }
    }

    override fun presentMyBookingsList(myEvents: List<EventCardModel>) {
        // An empty result hides the list and shows the empty-state view. The list's previous items
        // and myEventsAdapterItem are left unchanged.
        if (view == null || myEvents.isEmpty()) {
            binding.eventMyBookingsListRv.visibility = View.GONE
            binding.emptyBookingView.visibility = View.VISIBLE
        } else {
            myEventsAdapterItem = myEvents
            binding.eventMyBookingsListRv.setItems(myEvents)
            binding.emptyBookingView.visibility = View.GONE
        }
    }

    override fun displayEventCancelDetailScreen(
        eventTitle: String?,
        sessionTime: String?
    ) {
        // The refund confirmation is shown only when both the title and the formatted time are
        // known and an activity is attached.
        if (eventTitle != null && sessionTime != null && activity != null) {
            // The arguments are positional, so their order must match ConfirmationScreenModel's
            // constructor: icon, heading, detail text, refund note, colour, email note and then
            // the two button labels.
            ConfirmationScreenModel(
                R.drawable.ic_event_cancel_cross,
                getStringFromResourceWrapper(R.string.event_booking),
                getStringFromResourceWrapper(
                    R.string.event_cancel_detail_text,
                    eventTitle,
                    sessionTime
                ),
                getStringFromResourceWrapper(R.string.processing_refund),
                R.color.red_warning,
                getStringFromResourceWrapper(R.string.event_cancel_email_notify),
                getStringFromResourceWrapper(R.string.view_my_events),
                getStringFromResourceWrapper(R.string.back_to_all_events)
            ).let {
                ConfirmationFragment.newInstance(it).display(activity)
            }
        }
    }

    /**
     * Publishes the result on the shared observable so that other observers in the same activity
     * can react to the cancellation.
     */
    override fun notifyCancellationCompleted(response: EventCancellationResponse?) {
        cancellationObservable.setResponse(response)
    }


    override fun showCancellationDialog(
        eventTitle: String?,
        bookingId: String?,
        sessionId: String?,
        sessionTime: String?
    ) {
        // Starts empty, so when the title or time is missing the dialog shows no subtitle.
        var modalDialogSubtitle: SpannableString = SpannableString("")
        if (!eventTitle.isNullOrEmpty() && !sessionTime.isNullOrEmpty()) {
            // The subtitle is the plain alert text followed by the title-and-time string in bold.
            modalDialogSubtitle =
                modalDialogSubtitle.concatSpannables(
                    SpannableString(getStringFromResourceWrapper(R.string.event_cancel_alert_subtitle))
                        .concatSpannables(
                            getStringFromResourceWrapper(R.string.event_title_plus_time, eventTitle, sessionTime)
                                .boldString()
                        ))

        }
        val dialog = CbreModalDialog.newInstance(
            modalTitle = getStringFromResourceWrapper(R.string.event_cancel_alert_title),
            modalSubtitle = modalDialogSubtitle,
            logomodal = ContextCompat.getDrawable(requireContext(), R.drawable.ic_event_cancel_alert),
            confirmButtonText = getStringFromResourceWrapper(R.string.cancel_booking),
            cancelButtonText = getStringFromResourceWrapper(R.string.event_cancel_alert_keep),
            cancelButtonEnabled = true,
            object : CbreModalDialog.ModalDialogListener {
                // The booking, session and time come from the card that opened this dialog.
                // Confirming hands them to the presenter, which shows the loader before it calls
                // the interactor.
                override fun onConfirm() {
                    UiUtils.runWhenReady(context) {
                        presenter.cancelBooking(bookingId, sessionId, sessionTime)
                    }
                }
            }
        )
        dialog.show(parentFragmentManager, dialog.tag)
    }

    /**
     * This is called by the presenter around every load and cancel request.
     */
    override fun showLoading() {
        binding.myEventProgressBar.appProgressBar.visibility = View.VISIBLE
    }

    override fun hideLoading() {
        binding.myEventProgressBar.appProgressBar.visibility = View.GONE
    }

    override fun showErrorToast(message: String?) {
        UiUtils.showToast(context, message)

    }

    companion object {
        fun newInstance(): MyEventsFragment =
            MyEventsFragment()
    }
}
