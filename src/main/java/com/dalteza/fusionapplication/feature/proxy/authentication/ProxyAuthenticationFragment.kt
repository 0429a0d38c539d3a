/*
 * Collects a four-character proxy PIN, fills it in from the invitation_code argument or the
 * clipboard, and sends it to the view model when Continue is tapped. The view model's getPinState
 * LiveData then drives the screen through handleState. Loading shows progress. Success hides the
 * invalid-PIN card and opens ProxyCardsFragment. Error either shows an inline invalid-PIN message
 * or opens a modal dialog.
 */
package com.dalteza.fusionapplication.feature.proxy.authentication

import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.InputFilter
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.common.CbreModalDialog
import com.dalteza.fusionapplication.databinding.FragmentMobileAccessPinEntryBinding
import com.dalteza.fusionapplication.feature.mobileaccess.troubleregistering.MobileAccessTroubleRegisteringFragment
import com.dalteza.fusionapplication.feature.proxy.ProxyManager
import com.dalteza.fusionapplication.feature.proxy.cards.ProxyCardsFragment
import com.zhuinden.fragmentviewbindingdelegatekt.viewBinding
import app.format.hideKeyboard
import com.dalteza.fusionapplication.data.model.Resource
import timber.log.Timber
import java.util.regex.Pattern
import textwatcher.SimpleTextWatcher

class ProxyAuthenticationFragment : Hilt_ProxyAuthenticationFragment(R.layout.fragment_mobile_access_pin_entry) {
    private val viewModel: ProxyAuthenticationViewModel by viewModels()
    private val binding: FragmentMobileAccessPinEntryBinding by viewBinding(BindingFunction)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The observer is tied to the fragment's lifecycle rather than the view's, so it is
        // registered once per fragment instance in onCreate.
        viewModel.getPinState.observe(this, { handleState(it) })
    }

    override fun onResume() {
        super.onResume()

        val binding = this.binding

        // Text that is already in the field, whether typed, restored or pasted earlier, is kept,
        // so resuming never overwrites it.
        if (binding.etPinEntry.text.toString().isNotBlank())
            return

        // An invitation code passed through newInstance takes precedence over the clipboard.
        val invitationCode = arguments?.getString("invitation_code")
        if (invitationCode != null && invitationCode.isNotBlank()) {
            binding.etPinEntry.setText(invitationCode)
            return
        }

        binding.etPinEntry.requestFocus()

        // Paste a 4-character code from the clipboard, if there is one
        Handler().postDelayed({
            // The paste runs 100 ms later, so the activity may already be gone by then; in that
            // case nothing is done.
            if (activity?.isDestroyed == true) {
                return@postDelayed
            }

            val clipboard = activity?.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
            val clipData = clipboard?.primaryClip

            // Only the first clip item is checked, and it must be exactly four word characters.
            // For example "A1b2" is pasted, while "12345" or "ab-c" is ignored.
            clipData?.takeIf { it.itemCount > 0 }
                ?.getItemAt(0)?.coerceToText(context)
                ?.takeIf { Pattern.matches("\\w{4}", it) }
                ?.also {
                    binding.etPinEntry.setText(it)
                    // Puts the cursor after the pasted code.
                    binding.etPinEntry.setSelection(it.length)
                }
        }, 100)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.setBackgroundColor(Color.WHITE)

        binding.tvDescription.text = getStringFromResourceWrapper(R.string.proxy_pin_verification_description)

        binding.etPinEntry.hint = getStringFromResourceWrapper(R.string.proxy_pin_hint)
        binding.etPinEntry.visibility = View.VISIBLE
        binding.btnContinue.visibility = View.VISIBLE
        // Using += appends to the field's existing filters instead of replacing them, and caps
        // input at four characters.
        binding.etPinEntry.filters += InputFilter.LengthFilter(4)
        binding.etPinEntry.addTextChangedListener(PinTextWatcher(binding))

        binding.btnContinue.setOnClickListener {
            binding.btnContinue.hideKeyboard()
            viewModel.submitPin(binding.etPinEntry.text.toString())
        }
    }

    /**
     * Maps each Resource subtype to one UI reaction.
     */
    private fun handleState(pinState: Resource<Unit>) {
        when (pinState) {
            is Resource.Success -> handleSuccess()
            is Resource.Error -> handleError(pinState.throwable)
            is Resource.Loading -> showLoading()
        }
    }

    private fun handleSuccess() {
        hideLoading()

        binding.cvInvalidPIN.visibility = View.GONE

        ProxyCardsFragment.newInstance().display(activity, false)
    }

    private fun handleError(throwable: Throwable?) {
        hideLoading()

        Timber.e(throwable)

        // The invalid-PIN card is visible only for ProxyManager.InvalidPin and is hidden for every
        // other outcome.
        binding.cvInvalidPIN.visibility = if (throwable is ProxyManager.InvalidPin) View.VISIBLE else View.GONE

        // An invalid PIN gets an inline message and any other non-null error opens a modal dialog.
        // A null throwable only hides loading and the card.
        if (throwable is ProxyManager.InvalidPin) {
            binding.tvPinError.text = getStringFromResourceWrapper(R.string.mobile_access_unlock_pin_error)
        } else if (throwable != null) {
            CbreModalDialog.newInstance(
                CbreModalDialog.DisplayMode.MOBILE_ACCESS_ERROR,
                ErrorDialogListener(throwable, this)
            ).show(parentFragmentManager, null)
        }
    }

    private class PinTextWatcher(
        private val binding: FragmentMobileAccessPinEntryBinding,
    ) : SimpleTextWatcher() {
        override fun afterTextChanged(s: Editable?) {
            super.afterTextChanged(s)

            // Continue is enabled only at exactly four characters; a null Editable counts as not
            // four.
            binding.btnContinue.isEnabled = s?.length == 4
        }
    }

    /**
     * When the user reports trouble, this opens the trouble-registering screen with the source
     * "requestProxyAccess" and the failed error's message.
     */
    private class ErrorDialogListener(
        private val error: Throwable,
        private val fragment: ProxyAuthenticationFragment,
    ) : CbreModalDialog.ModalDialogListener {
        override fun onRegisterTrouble() {
            MobileAccessTroubleRegisteringFragment.newInstance("requestProxyAccess", error.message)
                .display(fragment.requireActivity())
        }
    }

    /**
     * A named binding factory handed to the viewBinding delegate.
     */
    private object BindingFunction : (View) -> FragmentMobileAccessPinEntryBinding {
        override fun invoke(view: View): FragmentMobileAccessPinEntryBinding = FragmentMobileAccessPinEntryBinding.bind(view)
    }

    companion object {
        /**
         * Always sets an arguments bundle. A null invitationCode is stored as null, which onResume
         * treats the same as no code.
         */
        fun newInstance(
            invitationCode: String? = null
        ): ProxyAuthenticationFragment = ProxyAuthenticationFragment().apply {
            arguments = bundleOf(
                "invitation_code" to invitationCode
            )
        }
    }
}
