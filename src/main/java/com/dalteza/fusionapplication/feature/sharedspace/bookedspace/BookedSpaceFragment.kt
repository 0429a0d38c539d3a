/*
 * Shows the booking passed in the arguments at once, then asks BookedSpaceViewModel to reload it
 * by bookId and redraws when a fresh copy arrives. The cancel and open-door buttons send the
 * bookId to the view model. Both results pass through handle, which shows loading and errors. A
 * successful cancel pops the back stack, and a successful door opening shows a toast.
 */
package com.dalteza.fusionapplication.feature.sharedspace.bookedspace

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.data.model.Resource
import com.dalteza.fusionapplication.data.model.response.sharedspace.SpaceApprovalStatus
import com.dalteza.fusionapplication.databinding.FragmentBookedSpaceBinding
import com.dalteza.fusionapplication.feature.sharedspace.bookings.BookedSpaceItem
import com.zhuinden.fragmentviewbindingdelegatekt.viewBinding

/**
 * Details of one of my space bookings (BookedSpaceViewModel): when and where, its status and the
 * fields given when booking; it can be cancelled, and its door opened where the space allows it.
 * A finished cancel goes back to the bookings list.
 */
class BookedSpaceFragment : Hilt_BookedSpaceFragment(R.layout.fragment_booked_space) {

    private val binding by viewBinding(FragmentBookedSpaceBinding::bind)
    private val viewModel by lazy { ViewModelProvider(this)[BookedSpaceViewModel::class.java] }

    /**
     * Read from the arguments on each access rather than cached. It is null when the fragment was
     * not made through newInstance. getSerializable is deprecated, hence the suppression.
     */
    @Suppress("DEPRECATION")
    private val item get() = arguments?.getSerializable(ARG_ITEM) as BookedSpaceItem?

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Draws from the passed item immediately, so the screen is filled while the reload runs.
        item?.let { show(it) }
        // Only a successful reload redraws the screen. Loading and error states leave the
        // argument's version showing.
        viewModel.getBookingItem().observe(viewLifecycleOwner) { if (it is Resource.Success) show(it.data) }
        viewModel.getCancelResult().observe(viewLifecycleOwner) { result ->
            handle(result) { requireActivity().supportFragmentManager.popBackStack() }
        }
        viewModel.getReleaseResult().observe(viewLifecycleOwner) { result ->
            handle(result) { showShortToast(getStringFromResourceWrapper(R.string.space_door_opened)) }
        }
        // The reload runs only when the item has a bookId, and it is requested after the observers
        // are registered.
        item?.bookId?.let { viewModel.loadBookedSpace(it) }
    }

    private fun handle(result: Resource<Unit>, done: () -> Unit) {
        // Shared by cancel and open door. Loading shows the spinner, Error hides it and shows the
        // message, and Success hides it and then runs done.
        when (result) {
            is Resource.Loading -> showLoading()
            is Resource.Success -> { hideLoading(); done() }
            is Resource.Error -> { hideLoading(); showError(result.throwable?.message) }
        }
    }

    private fun show(space: BookedSpaceItem) {
        binding.bookedSpaceTitle.text = space.title
        // Uses descriptionDateTime when present; otherwise it joins date and displayTime with a
        // space.
        binding.bookedSpaceDateTime.text = space.descriptionDateTime ?: "${space.date} ${space.displayTime}"
        binding.bookedSpaceLocation.text = space.location
        // Any status other than pending or approved shows empty text.
        binding.bookedSpaceStatus.text = when (space.status) {
            SpaceApprovalStatus.PENDING -> getString(R.string.spaces_pending_approval)
            SpaceApprovalStatus.APPROVED -> getString(R.string.spaces_booking_confirmed)
            else -> ""
        }
        // One "label: value" line per custom field. A null list gives empty text, and a null value
        // shows as nothing after the colon.
        binding.bookedSpaceFields.text = space.customFieldList.orEmpty()
            .joinToString("\n") { "${it.definition.label}: ${it.value.orEmpty()}" }
        // The cancel button is hidden once the cancellation cutoff has passed.
        binding.bookedSpaceCancel.visibility = if (space.isPastCancellationCutOff) View.GONE else View.VISIBLE
        binding.bookedSpaceCancel.setOnClickListener { viewModel.cancelBooking(space.bookId) }
        binding.bookedSpaceOpenDoor.visibility = if (space.canOpenDoor) View.VISIBLE else View.GONE
        // Both listeners are set again on every show, so they always use the bookId of the latest
        // copy drawn.
        binding.bookedSpaceOpenDoor.setOnClickListener { viewModel.releaseBooking(space.bookId) }
    }

    companion object {
        private const val ARG_ITEM = "booked_space"

        @JvmStatic
        fun newInstance(item: BookedSpaceItem) = BookedSpaceFragment().apply {
            arguments = bundleOf(ARG_ITEM to item)
        }
    }
}
