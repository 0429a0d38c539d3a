/*
 * Drives one credential registration. register shows progress, disables the button and calls
 * GallagherManager with this fragment as the listener, and onRegistrationCompleted reports the
 * outcome on the UI thread. A code passed in the arguments is registered once on first creation;
 * otherwise the user types one and taps the button. Success opens the credential list with the
 * same title, and failure shows the error and re-enables the button for another try.
 */
package com.dalteza.fusionapplication.feature.gallagher.registration

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.common.base.CbreFragment
import com.dalteza.fusionapplication.databinding.FragmentGallagherRegistrationBinding
import com.dalteza.fusionapplication.feature.gallagher.credentials.GallagherCredentialsFragment
import com.mellarel.security.mobileaccess.MobileCredential
import com.mellarel.security.mobileaccess.RegistrationError
import com.mellarel.security.mobileaccess.RegistrationListener
import com.mellarel.security.mobileaccess.SecondFactorAuthenticationType
import com.mellarel.security.mobileaccess.SecondFactorAuthenticationTypeSelector
import com.zhuinden.fragmentviewbindingdelegatekt.viewBinding
import gallagher.GallagherManager

/**
 * Registers a Gallagher-style credential from an invitation: at once when one is given (a
 * notification or the invitation screen), else after the user enters its code. On success the
 * credential list opens; a failure is shown and the code may be sent again.
 */
class GallagherRegistrationFragment : CbreFragment(R.layout.fragment_gallagher_registration), RegistrationListener {

    private val binding by viewBinding(FragmentGallagherRegistrationBinding::bind)

    private val title: String? get() = arguments?.getString("title")

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.btnRegister.setOnClickListener {
            val code = binding.etInvitationCode.text?.toString()?.trim().orEmpty()
            if (code.isEmpty()) {
                binding.etInvitationCode.error = getString(R.string.gallagher_invitation_required)
            } else {
                register(code)
            }
        }
        val invitation = arguments?.getString("invitation")
        // Skipped on a restore, so a recreated screen does not register the same invitation again.
        if (savedInstanceState == null && !invitation.isNullOrEmpty()) {
            binding.etInvitationCode.setText(invitation)
            register(invitation)
        }
    }

    private fun register(code: String) {
        binding.tvMessage.setText(R.string.gallagher_registering)
        // Stays disabled until the completion callback, so repeated taps cannot start parallel
        // registrations.
        binding.btnRegister.isEnabled = false
        GallagherManager.registerCredential(code, this)
    }

    override fun onRegistrationCompleted(mobileCredential: MobileCredential?, error: RegistrationError?) {
        // The SDK callback may run off the main thread, so views are touched only on the UI
        // thread. Nothing happens when the fragment has no activity.
        activity?.runOnUiThread {
            // The view may be gone by the time the result arrives, and the binding cannot be used
            // then.
            if (view == null) return@runOnUiThread
            binding.btnRegister.isEnabled = true
            // Success needs both no error and a credential; a null credential without an error
            // counts as a failure.
            if (error == null && mobileCredential != null) {
                binding.tvMessage.setText(R.string.gallagher_registered)
                GallagherCredentialsFragment.newInstance(title).display(requireActivity())
            } else {
                // With no error object, the message argument is an empty string.
                binding.tvMessage.text = getString(R.string.gallagher_registration_failed, error?.message.orEmpty())
            }
        }
    }

    /** The credential's second factor: the PIN authenticator the SDK offers first. */
    override fun onAuthenticationTypeSelectionRequested(selector: SecondFactorAuthenticationTypeSelector) {
        selector.select(true, SecondFactorAuthenticationType.PIN)
    }

    companion object {
        fun newInstance(title: String?, invitation: String): GallagherRegistrationFragment {
            val fragment = GallagherRegistrationFragment()
            fragment.arguments = bundleOf("title" to title, "invitation" to invitation)
            return fragment
        }

        /** A new registration, the code still to be entered. */
        fun create(title: String?): GallagherRegistrationFragment {
            val fragment = GallagherRegistrationFragment()
            fragment.arguments = bundleOf("title" to title)
            return fragment
        }
    }
}
