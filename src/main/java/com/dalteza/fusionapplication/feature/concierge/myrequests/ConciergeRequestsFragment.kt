/*
 * Shows the user's concierge requests held by ConciergeRequestsViewModel. onViewCreated subscribes
 * to three LiveData streams: the list state, the QR content of a request and the selected request.
 * onResume asks the view model to load, telling it whether this is a refresh. Loading, success and
 * error states switch the progress indicator, the empty label and the list's items. The title
 * given to newInstance travels in the arguments and is handed to the details screen when a row is
 * chosen.
 */
package com.dalteza.fusionapplication.feature.concierge.myrequests

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import app.format.setItems
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.data.model.Resource
import com.dalteza.fusionapplication.databinding.FragmentConciergeRequestsBinding
import com.dalteza.fusionapplication.feature.concierge.requestdetails.ConciergeRequestDetailsFragment
import com.zhuinden.fragmentviewbindingdelegatekt.viewBinding
import dagger.hilt.android.AndroidEntryPoint

/**
 * "My requests" of the concierge: the user's requests (ConciergeRequestsViewModel); a row opens
 * its details, a loan's QR button its QR code. The list is fetched again on every resume.
 */
@AndroidEntryPoint
class ConciergeRequestsFragment : Hilt_ConciergeRequestsFragment(R.layout.fragment_concierge_requests) {

    companion object {
        @JvmStatic
        fun newInstance(title: String?): ConciergeRequestsFragment = ConciergeRequestsFragment().apply {
            // The title is stored under "title" and read back only when a request's details are
            // opened; a null title is stored as null.
            arguments = bundleOf("title" to title)
        }
    }

    private val viewModel: ConciergeRequestsViewModel by viewModels()
    private val binding by viewBinding(FragmentConciergeRequestsBinding::bind)
    /**
     * This lives on the fragment, not the view, so it stays true after the view is re-created; it
     * is false only until the first onResume.
     */
    private var loaded = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observers are tied to viewLifecycleOwner, so a re-created view registers fresh ones and
        // the old view's observers stop.
        viewModel.getRequests().observe(viewLifecycleOwner) { state ->
            when (state) {
                is Resource.Loading -> showLoading()
                is Resource.Success -> {
                    hideLoading()
                    // Only the Error branch shows the empty label; a successful load always hides
                    // it.
                    binding.conciergeRequestsEmpty.visibility = View.GONE
                    binding.conciergeRequestsList.setItems(state.data)
                }
                is Resource.Error -> {
                    hideLoading()
                    // No requests and a failed load both leave the list empty.
                    binding.conciergeRequestsList.setItems(emptyList())
                    binding.conciergeRequestsEmpty.visibility = View.VISIBLE
                    // The error text is shown only when both the throwable and its message exist;
                    // otherwise the empty label alone marks the failure.
                    state.throwable?.message?.let { showError(it) }
                }
            }
        }
        // Each emitted value opens a new, untagged QR dialog in the parent fragment manager.
        viewModel.getStatusText().observe(viewLifecycleOwner) { qrCode ->
            QrCodeDialog.newInstance(qrCode).show(parentFragmentManager, null)
        }
        // The title comes from this fragment's arguments, so it is null if the fragment was not
        // built through newInstance.
        viewModel.getSelectedRequest().observe(viewLifecycleOwner) { request ->
            ConciergeRequestDetailsFragment.newInstance(arguments?.getString("title"), request)
                .display(requireActivity())
        }
    }

    override fun onResume() {
        super.onResume()
        // The first resume passes isRefresh = false and every later resume passes true, because
        // the flag is set only after the call.
        viewModel.loadRequests(isRefresh = loaded)
        loaded = true
    }
}
