/*
 * Shows the request groups from TsrRequestGroupsViewModel as one button per group and opens
 * TsrRequestsFragment for the tapped group. The integration name travels in the arguments bundle
 * from newInstance to onViewCreated. onViewCreated starts observing before it asks the view model
 * to fetch, so the Loading, Success and Error values all reach the screen. Each Success rebuilds
 * the button list from scratch.
 */
package com.dalteza.fusionapplication.feature.tsr.requestgroups

import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.data.model.Resource
import com.dalteza.fusionapplication.databinding.FragmentTsrRequestGroupsBinding
import com.dalteza.fusionapplication.feature.tsr.requests.TsrRequestsFragment
import com.zhuinden.fragmentviewbindingdelegatekt.viewBinding

/** The groups of the user's requests, each with its count; a group opens its requests. */
class TsrRequestGroupsFragment : Hilt_TsrRequestGroupsFragment(R.layout.fragment_tsr_request_groups) {

    companion object {
        @JvmStatic
        fun newInstance(integration: String?): TsrRequestGroupsFragment = TsrRequestGroupsFragment().apply {
            // Stored under the "integration" key that onViewCreated reads back, where a null
            // integration becomes an empty string.
            arguments = bundleOf("integration" to integration)
        }
    }

    private val viewModel: TsrRequestGroupsViewModel by viewModels()
    private val binding by viewBinding(FragmentTsrRequestGroupsBinding::bind)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observation is tied to viewLifecycleOwner, so it stops when the view is destroyed, and a
        // recreated view observes the same view model again.
        viewModel.groupsObservable.observe(viewLifecycleOwner) { state ->
            when (state) {
                is Resource.Loading -> showLoading()
                is Resource.Success -> {
                    hideLoading()
                    // Clearing first keeps repeated Success values from stacking duplicate
                    // buttons.
                    binding.groupList.removeAllViews()
                    state.data.orEmpty().forEach { group ->
                        binding.groupList.addView(Button(requireContext()).apply {
                            // The label is the group name and its job count, so a group "Open"
                            // with 3 jobs reads "Open (3)".
                            text = "${group.group} (${group.jobs.size})"
                            setOnClickListener { TsrRequestsFragment.newInstance(group).display(activity) }
                        })
                    }
                }
                is Resource.Error -> {
                    hideLoading()
                    // An error without a message only hides loading and shows nothing.
                    state.throwable?.message?.let { showError(it) }
                }
            }
        }
        // This runs on every view creation, so coming back to this screen fetches the groups
        // again.
        viewModel.fetchTsrs(arguments?.getString("integration").orEmpty())
    }
}
