/*
 * Lists the user's visitor invitations from VmsInvitationsViewModel, opens
 * VmsInvitationDetailsFragment for a tapped one and VmsRequestFragment for a new one.
 * onViewCreated sets the title, the observer and the new-invite button. onResume triggers the
 * fetch, so the list reloads each time the screen comes back, such as after a cancel on the
 * details screen.
 */
package com.dalteza.fusionapplication.feature.vms.invitations

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.data.model.Resource
import com.dalteza.fusionapplication.databinding.FragmentVmsInvitationsBinding
import com.dalteza.fusionapplication.feature.vms.invitationdetails.VmsInvitationDetailsFragment
import com.dalteza.fusionapplication.feature.vms.request.VmsRequestFragment
import com.zhuinden.fragmentviewbindingdelegatekt.viewBinding

/** Visitor invitations: the user's invitations (a tap opens one) and a new invitation. */
class VmsInvitationListFragment : Hilt_VmsInvitationListFragment(R.layout.fragment_vms_invitations) {

    companion object {
        @JvmStatic
        fun newInstance(title: String?): VmsInvitationListFragment = VmsInvitationListFragment().apply {
            // Stored under "title". A null title leaves the toolbar title unchanged.
            arguments = bundleOf("title" to title)
        }
    }

    private val viewModel: VmsInvitationsViewModel by viewModels()
    private val binding by viewBinding(FragmentVmsInvitationsBinding::bind)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The toolbar is nullable, so a missing toolbar skips the title.
        arguments?.getString("title")?.let { cbreToolbar?.setTitle(it) }
        viewModel.invitesObservable.observe(viewLifecycleOwner) { state ->
            when (state) {
                is Resource.Loading -> showLoading()
                is Resource.Success -> {
                    hideLoading()
                    // Each Success replaces all rows, so the refetch on every resume does not
                    // duplicate them.
                    binding.inviteList.removeAllViews()
                    state.data.orEmpty().forEach { invite ->
                        binding.inviteList.addView(TextView(requireContext()).apply {
                            // Each invite gets three lines: the visitor names joined with commas,
                            // the arrival date and time, and the status name, which is empty when
                            // the status is null.
                            text = listOf(
                                invite.visitors.joinToString { it.name },
                                "${invite.arrivalDate} ${invite.arrivalTime}",
                                invite.status?.name.orEmpty()
                            ).joinToString("\n")
                            setPadding(0, 16, 0, 16)
                            // The whole invite goes to the details screen, so it shows the data
                            // from this fetch without another request.
                            setOnClickListener { VmsInvitationDetailsFragment.newInstance(invite).display(activity) }
                        })
                    }
                }
                is Resource.Error -> {
                    hideLoading()
                    state.throwable?.message?.let { showError(it) }
                }
            }
        }
        binding.newInviteButton.setOnClickListener { VmsRequestFragment.newInstance().display(activity) }
    }

    override fun onResume() {
        super.onResume()
        // Fetching here rather than in onViewCreated refreshes the list on every resume. The
        // observer was registered earlier in onViewCreated, so it receives the results.
        viewModel.fetchInvitations()
    }
}
