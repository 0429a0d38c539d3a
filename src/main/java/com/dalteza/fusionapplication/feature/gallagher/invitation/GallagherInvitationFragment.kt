/*
 * Collects an invitation code and opens the registration screen with it and this screen's title.
 * The code is trimmed first, and a blank one marks the field with an error and goes no further.
 */
package com.dalteza.fusionapplication.feature.gallagher.invitation

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.common.base.CbreFragment
import com.dalteza.fusionapplication.databinding.FragmentGallagherInvitationBinding
import com.dalteza.fusionapplication.feature.gallagher.registration.GallagherRegistrationFragment
import com.zhuinden.fragmentviewbindingdelegatekt.viewBinding

/**
 * Shown while the user holds no Gallagher-style credential: the invitation code from the
 * invitation e-mail is entered here and handed to the registration screen.
 */
class GallagherInvitationFragment : CbreFragment(R.layout.fragment_gallagher_invitation) {

    private val binding by viewBinding(FragmentGallagherInvitationBinding::bind)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val title = arguments?.getString("title")
        binding.btnRegister.setOnClickListener {
            // Whitespace-only input trims to empty, so "  " counts as missing.
            val code = binding.etInvitationCode.text?.toString()?.trim().orEmpty()
            if (code.isEmpty()) {
                binding.etInvitationCode.error = getString(R.string.gallagher_invitation_required)
            } else {
                // Passing the code through newInstance makes the registration screen start
                // registering at once on its first creation.
                GallagherRegistrationFragment.newInstance(title, code).display(requireActivity())
            }
        }
    }

    companion object {
        fun newInstance(title: String?): GallagherInvitationFragment {
            val fragment = GallagherInvitationFragment()
            // The title is only carried through to the registration screen.
            fragment.arguments = bundleOf("title" to title)
            return fragment
        }
    }
}
