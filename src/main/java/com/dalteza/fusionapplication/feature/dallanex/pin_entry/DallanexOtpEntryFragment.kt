/*
 * Runs the one-time PIN entry screen for both the registration and the reset PIN flow. onCreate
 * reads the PinFlow from the fragment arguments and builds a DallanexOtpEntryPresenter backed by a
 * PinInteractor over a new DallanexRepository. onViewCreated attaches the fragment as the
 * presenter's view, passes the flow on, and routes text edits and button taps to the presenter.
 * The presenter answers through the DallanexOtpEntryView methods below, which only change widget
 * text, visibility, enabled state and borders. The view reference is cleared in onPause and
 * restored in onResume, so presenter results that arrive while paused do not reach the UI.
 */
package com.dalteza.fusionapplication.feature.dallanex.pin_entry

import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.view.View
import androidx.appcompat.content.res.AppCompatResources
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.data.repository.DallanexRepository
import com.dalteza.fusionapplication.databinding.FragmentMobileAccessPinEntryBinding
import com.dalteza.fusionapplication.feature.dallanex.DallanexUserModel
import com.dalteza.fusionapplication.feature.dallanex.DallanexUtils.PinFlow
import com.dalteza.fusionapplication.feature.dallanex.base.DallanexRegistrationBaseFragment
import com.dalteza.fusionapplication.feature.dallanex.new_pin.DallanexNewPinFragment
import com.dalteza.fusionapplication.utility.UiUtils
import com.zhuinden.fragmentviewbindingdelegatekt.viewBinding
import textwatcher.SimpleTextWatcher

class DallanexOtpEntryFragment : DallanexRegistrationBaseFragment(R.layout.fragment_mobile_access_pin_entry),
    DallanexOtpEntryPresenter.DallanexOtpEntryView {

    private val binding by viewBinding(FragmentMobileAccessPinEntryBinding::bind)
    private lateinit var presenter: DallanexOtpEntryPresenter

    companion object {
        /**
         * Stores the flow under "PINFLOW_KEY", the same key onCreate reads back, so both places
         * must keep the same string.
         */
        fun newInstance(pinFlow: PinFlow): DallanexOtpEntryFragment {
            val frag = DallanexOtpEntryFragment()
            val args = Bundle()
            args.putSerializable("PINFLOW_KEY", pinFlow)
            frag.arguments = args
            return frag
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no argument pinFlow stays null, and onViewCreated then skips setPinFlow, so the
        // presenter's flow is set only when the argument is present.
        pinFlow = arguments?.getSerializable("PINFLOW_KEY") as PinFlow?
        context?.let {
            presenter = DallanexOtpEntryPresenter(it, PinInteractor(DallanexRepository()))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.setBackgroundColor(Color.WHITE)
        // The view must be attached before setPinFlow below, because the presenter makes every UI
        // call through its nullable view and would otherwise do nothing.
        presenter.view = this

        binding.pinVerificationDescription.text = getStringFromResourceWrapper(R.string.dallanex_pin_verification_description)
        binding.otpInput.hint = getStringFromResourceWrapper(R.string.dallanex_pin_hint)

        pinFlow?.let { presenter.setPinFlow(it) }
        binding.otpInput.visibility = View.VISIBLE
        binding.continueButton.visibility = View.VISIBLE

        // Returning false hides the keyboard without consuming the touch, so the event still
        // reaches other handlers.
        binding.screenLayout.setOnTouchListener { _, _ ->
            hideKeyboard()
            false
        }
        binding.otpInput.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                super.afterTextChanged(s)
                // Every edit goes to the presenter, including clearing the field to empty, which
                // also removes any shown error.
                presenter.onOtpChanged(s.toString())
            }
        })

        // When a text colour is configured, it is converted to an Int colour and applied to the
        // title, hint and error texts alike.
        cbreConfig.getColorConfig().textColor?.let {
            val color = it.toInt()
            binding.titleText.setTextColor(color)
            binding.hintText.setTextColor(color)
            binding.errorText.setTextColor(color)
        }

        // CONTINUE BUTTON
        binding.continueButton.setOnClickListener {
            UiUtils.safeRun(context) { presenter.submitOtp() }
        }

        binding.cancelButton.setOnClickListener { showIncompleteRegistrationAlert() }
    }

    override fun onPause() {
        super.onPause()
        presenter.view = null
    }

    override fun onResume() {
        super.onResume()
        presenter.view = this
    }

    override fun displayDallanexError(error: String) {
        with(binding) {
            // Returns early when the fragment has no context, because requireContext below would
            // throw.
            if (context == null) return
            errorLayout.visibility = View.VISIBLE
            deviceRegistrationNote.visibility = View.GONE
            errorText.text = error
            // The error border replaces the input background until clearDallanexError restores the
            // password border.
            otpInput.background = AppCompatResources.getDrawable(requireContext(),
                R.drawable.edittext_border_error)
        }
    }

    override fun clearDallanexError() {
        binding.otpInput.background = AppCompatResources.getDrawable(requireContext(),
            R.drawable.edittext_border_password)
        binding.errorLayout.visibility = View.GONE
    }

    override fun navigateToNewPinEntryScreen(model: DallanexUserModel?, pinFlow: PinFlow) {
        val fragment = DallanexNewPinFragment.newInstance(model, pinFlow)
        fragment.display(activity, false)
    }

    override fun setButtonText(text: String) {
        binding.continueButton.text = text
    }

    override fun showCancelButton() {
        binding.cancelButton.visibility = View.VISIBLE
    }

    override fun enableContinueButton(enabled: Boolean) {
        binding.continueButton.isEnabled = enabled
    }

    override fun setPinVerificationDescription(description: String) {
        binding.pinVerificationDescription.text = description
    }

    override fun enableDeviceRegistrationNote(enabled: Boolean) {
        // GONE also removes the note from the layout, so the space it took collapses.
        binding.deviceRegistrationNote.visibility = if (enabled) View.VISIBLE else View.GONE
    }
}
