/*
 * Shows the registration email form and leaves every decision to DallanexRegisterPresenter,
 * implementing its view callbacks to fill the form, show errors and open the next screens. The
 * presenter is built once in onCreate, attached in onViewCreated and onResume, and detached in
 * onPause, so results that arrive while paused reach no view. The continue button submits
 * registration. The PIN entry button goes straight to the OTP entry screen.
 */
package com.dalteza.fusionapplication.feature.dallanex.registration

import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.view.View
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.common.base.CbreFragment
import com.dalteza.fusionapplication.data.repository.DallanexRepository
import com.dalteza.fusionapplication.databinding.FragmentMobileAccessRegisterBinding
import com.dalteza.fusionapplication.feature.dallanex.DallanexUtils
import com.dalteza.fusionapplication.feature.dallanex.pin_entry.DallanexOtpEntryFragment
import com.dalteza.fusionapplication.feature.mobileaccess.troubleregistering.MobileAccessTroubleRegisteringFragment
import com.dalteza.fusionapplication.utility.UiUtils
import com.zhuinden.fragmentviewbindingdelegatekt.viewBinding
import textwatcher.SimpleTextWatcher

class DallanexRegisterFragment : CbreFragment(R.layout.fragment_mobile_access_register), DallanexRegisterPresenter.DallanexRegisterView {
    private val binding by viewBinding(FragmentMobileAccessRegisterBinding::bind)

    private lateinit var presenter: DallanexRegisterPresenter

    companion object {
        fun create(): DallanexRegisterFragment = DallanexRegisterFragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // userDetails supplies the starting email, which the presenter keeps until the field
        // changes.
        presenter = DallanexRegisterPresenter(cbreConfig.userDetails, DallanexRepository())
    }

    override fun onPause() {
        super.onPause()

        presenter.attachView(null)
    }

    override fun onResume() {
        super.onResume()

        presenter.attachView(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.setBackgroundColor(Color.WHITE)

        presenter.attachView(this)

        // Registered before bindView, so the text written by setEmailId also goes through
        // onEmailChanged and sets the continue button from that email's validity.
        binding.emailEditText.addTextChangedListener(object: SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                super.afterTextChanged(s)
                presenter.onEmailChanged(s.toString())
            }
        })

        binding.continueButton.setOnClickListener {
            presenter.submitRegistration()
        }

        binding.pinEntryButton.setOnClickListener {
            presenter.onContinueClicked()
        }
        binding.emailEditText.visibility = View.VISIBLE
        binding.continueButton.visibility = View.VISIBLE
        binding.pinEntryButton.visibility = View.VISIBLE

        // Runs last so the listener and the visible widgets are in place before the stored email
        // is written into the field.
        presenter.bindView()
    }

    override fun setEmailId(emailId: String) {
        binding.emailEditText.setText(emailId)
    }

    override fun enableContinueButton(enable: Boolean) {
        binding.continueButton.isEnabled = enable
    }

    override fun navigateToPinEntryFragment() {
        val fragment =
            DallanexOtpEntryFragment.newInstance(DallanexUtils.PinFlow.REGISTRATION_PINFLOW)
        fragment.display(activity, false)
    }

    override fun showDallanexError(error: String) {
        UiUtils.showMessage(context, error)
    }

    override fun troubleRegistering(errCode: String) {
        val fragment =
            MobileAccessTroubleRegisteringFragment.newInstance(errCode)
        fragment.display(requireActivity())
    }
}
