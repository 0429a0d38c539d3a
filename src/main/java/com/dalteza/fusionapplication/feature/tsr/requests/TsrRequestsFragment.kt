/*
 * Lists the requests of one group, passed in as a parcelable argument, with one text block per job
 * under the group's title. Nothing is fetched here, because everything shown comes from the group
 * that TsrRequestGroupsFragment hands to newInstance.
 */
package com.dalteza.fusionapplication.feature.tsr.requests

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.data.model.response.tsr.TsrRequestsItem
import com.dalteza.fusionapplication.databinding.FragmentTsrRequestsBinding
import com.zhuinden.fragmentviewbindingdelegatekt.viewBinding

/** The requests of one group: reference, fault, who asked and when it last changed. */
class TsrRequestsFragment : Hilt_TsrRequestsFragment(R.layout.fragment_tsr_requests) {

    companion object {
        /**
         * newInstance and onViewCreated share this key for the group argument.
         */
        private const val GROUP_KEY = "group"

        @JvmStatic
        fun newInstance(group: TsrRequestsItem): TsrRequestsFragment = TsrRequestsFragment().apply {
            arguments = bundleOf(GROUP_KEY to group)
        }
    }

    private val binding by viewBinding(FragmentTsrRequestsBinding::bind)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without a group argument the view stays empty instead of failing.
        val group = arguments?.getParcelable<TsrRequestsItem>(GROUP_KEY) ?: return
        binding.groupTitle.text = group.group
        // Rows are appended without clearing, which relies on onViewCreated running against a
        // freshly inflated layout.
        group.jobs.forEach { job ->
            val tsr = job.tsr
            binding.requestList.addView(TextView(requireContext()).apply {
                // Each request gets four lines joined by newlines: the formatted reference, the
                // fault, the formatted requester and the time of the last status update.
                text = listOf(
                    getString(R.string.tsr_ref, tsr.customerReference),
                    tsr.fault,
                    getString(R.string.tsr_submitted_by, tsr.requestedBy),
                    tsr.tsrStatusLastUpdated
                ).joinToString("\n")
                // The padding is 16 pixels above and below, with none at the sides.
                setPadding(0, 16, 0, 16)
            })
        }
    }
}
