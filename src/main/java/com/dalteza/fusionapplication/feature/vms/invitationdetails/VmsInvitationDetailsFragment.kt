/*
 * Shows one visitor invitation, passed as a parcelable argument, and lets the user cancel it
 * through VmsInvitationDetailsViewModel. The view is filled once from the argument, and only
 * cancellation makes a repository call. The cancellation's Resource states drive the loading
 * indicator, a back navigation on success or an error message.
 */
package com.dalteza.fusionapplication.feature.vms.invitationdetails

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.data.model.Resource
import com.dalteza.fusionapplication.data.model.response.vms.Invite
import com.dalteza.fusionapplication.databinding.FragmentVmsInvitationDetailsBinding
import com.zhuinden.fragmentviewbindingdelegatekt.viewBinding

/** One invitation: visitors, dates, floors, status; cancel while it may be cancelled. */
class VmsInvitationDetailsFragment : Hilt_VmsInvitationDetailsFragment(R.layout.fragment_vms_invitation_details) {

    companion object {
        private const val INVITE_KEY = "invite"

        @JvmStatic
        fun newInstance(invite: Invite): VmsInvitationDetailsFragment = VmsInvitationDetailsFragment().apply {
            // Stored under INVITE_KEY, which onViewCreated reads back, so the invite must be
            // parcelable to fit in the bundle.
            arguments = bundleOf(INVITE_KEY to invite)
        }
    }

    private val viewModel: VmsInvitationDetailsViewModel by viewModels()
    private val binding by viewBinding(FragmentVmsInvitationDetailsBinding::bind)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without the argument the screen stays blank, and no observer or click listener is set.
        val invite = arguments?.getParcelable<Invite>(INVITE_KEY) ?: return
        // Each visitor gets one line, so name A from company B reads "A (B)".
        binding.visitorsText.text = invite.visitors.joinToString("\n") { "${it.name} (${it.companyName})" }
        // The text is the arrival date and time, a dash, then the valid-until date and time.
        binding.datesText.text = "${invite.arrivalDate} ${invite.arrivalTime} - ${invite.entryValidUntilDate} ${invite.entryValidUntilTime}"
        // Floor names are joined with joinToString's default comma-and-space separator.
        binding.floorsText.text = invite.floors.joinToString { it.floorName }
        // A null status shows as empty text.
        binding.statusText.text = invite.status?.name.orEmpty()
        // GONE takes the button out of the layout when the invite is not cancellable. The listener
        // below is still set but cannot be tapped.
        binding.cancelButton.visibility = if (invite.isCancellable) View.VISIBLE else View.GONE
        // The invite's id is what the view model sends to cancel it.
        binding.cancelButton.setOnClickListener { viewModel.cancelInvite(invite.id) }
        viewModel.cancellationObservable.observe(viewLifecycleOwner) { state ->
            when (state) {
                is Resource.Loading -> showLoading()
                is Resource.Success -> {
                    hideLoading()
                    // After a successful cancel, onBackPressed is called to leave this screen.
                    onBackPressed()
                }
                is Resource.Error -> {
                    hideLoading()
                    state.throwable?.message?.let { showError(it) }
                }
            }
        }
    }
}
