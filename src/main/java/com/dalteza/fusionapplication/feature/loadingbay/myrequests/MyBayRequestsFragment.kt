/*
 * Lists the user's loading bay requests from MyBayRequestsViewModel, fetched again on every
 * resume. Each success rebuilds the rows and wires each row's cancel tap to
 * viewModel.cancelRequest. Loading and errors drive the base fragment's progress and error
 * display.
 */
package com.dalteza.fusionapplication.feature.loadingbay.myrequests

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import app.format.setItems
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.data.model.Resource
import com.dalteza.fusionapplication.databinding.FragmentMyBayRequestsBinding
import com.zhuinden.fragmentviewbindingdelegatekt.viewBinding

/** The "my requests" tab of the loading bay screen: the user's requests, each cancellable while allowed. */
class MyBayRequestsFragment : Hilt_MyBayRequestsFragment(R.layout.fragment_my_bay_requests) {

    companion object {
        @JvmStatic
        fun newInstance(title: String?): MyBayRequestsFragment = MyBayRequestsFragment().apply {
            arguments = bundleOf("title" to title)
        }
    }

    private val viewModel: MyBayRequestsViewModel by viewModels()
    private val binding by viewBinding(FragmentMyBayRequestsBinding::bind)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observed with the view's lifecycle, so a recreated view subscribes again and no update
        // reaches a destroyed view.
        viewModel.getListState().observe(viewLifecycleOwner) { state ->
            when (state) {
                is Resource.Loading -> showLoading()
                is Resource.Success -> {
                    hideLoading()
                    // Both a null list and an empty list show the empty text.
                    binding.emptyText.visibility = if (state.data.isNullOrEmpty()) View.VISIBLE else View.GONE
                    binding.requestList.setItems(state.data.orEmpty().map { request ->
                        BayRequestAdapterItem(request) { viewModel.cancelRequest(it) }
                    })
                }
                is Resource.Error -> {
                    hideLoading()
                    // An error whose throwable or message is null hides the loading and shows
                    // nothing.
                    state.throwable?.message?.let { showError(it) }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Fetching here rather than in onViewCreated refreshes the list each time the screen comes
        // back into view.
        viewModel.fetchRequests()
    }
}
