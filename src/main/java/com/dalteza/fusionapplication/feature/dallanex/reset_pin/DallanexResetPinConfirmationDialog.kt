/*
 * Shows a non-cancelable dialog that confirms a PIN reset, and acts as the view for
 * DallanexResetPinPresenter. onCreate builds the presenter over a new interactor and repository.
 * The view is attached in onViewCreated and onResume and detached in onPause, so results that
 * arrive while the dialog is paused are dropped by the presenter's null-safe calls. Confirm starts
 * the reset, and the presenter then switches loading on and off and shows or hides the error
 * panel. On success the dialog dismisses itself and opens the OTP entry fragment in the reset
 * flow.
 */
package com.dalteza.fusionapplication.feature.dallanex.reset_pin

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.common.base.ResourceWrapper
import com.dalteza.fusionapplication.data.repository.DallanexRepository
import com.dalteza.fusionapplication.feature.dallanex.DallanexUtils
import com.dalteza.fusionapplication.feature.dallanex.pin_entry.DallanexOtpEntryFragment
import com.dalteza.fusionapplication.utility.UiUtils
import com.zhuinden.fragmentviewbindingdelegatekt.viewBinding

class DallanexResetPinConfirmationDialog : DialogFragment(), DallanexResetPinPresenter.DallanexResetPinView {

    /**
     * Bound through BindingFactory from the view inflated in onCreateView, so it can be used only
     * while that view exists.
     */
    private val binding by viewBinding(BindingFactory)

    private val resourceWrapper = ResourceWrapper.getInstance()

    private lateinit var presenter: DallanexResetPinPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Back press and outside touches cannot close the dialog; Cancel or a successful reset
        // dismisses it.
        isCancelable = false
        // The presenter is created only when a context is attached, yet the lateinit field is read
        // in onViewCreated, onResume and onPause.
        context?.let {
            val interactor = DallanexResetPinInteractor(DallanexRepository())
            presenter = DallanexResetPinPresenter(it, interactor)
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_dallanex_reset_pin_confirmation, container, false)
    }

    override fun onResume() {
        super.onResume()
        presenter.setView(this)
    }

    override fun onPause() {
        super.onPause()
        presenter.setView(null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Attaching here as well as in onResume lets the view receive callbacks before the first
        // resume.
        presenter.setView(this)
        binding.btnConfirm.setOnClickListener {
            // The reset request is started from inside the block handed to UiUtils.confirmAction,
            // not straight from the click.
            UiUtils.confirmAction(context) { presenter.startPinReset() }
        }
        binding.btnCancel.setOnClickListener {
            dismiss()
        }
    }

    override fun displayPINResetError(message: String) {
        binding.tvError.text = message
        binding.layoutError.visibility = View.VISIBLE
    }

    override fun hideLoading() {
        // Restores the label that showLoading blanked and re-enables both buttons.
        binding.btnConfirm.text = resourceWrapper.getString(R.string.dallanex_reset_pin_title)
        binding.btnConfirm.isEnabled = true
        binding.btnCancel.isEnabled = true
        binding.progressBar.visibility = View.INVISIBLE
    }

    override fun hidePINResetError() {
        binding.layoutError.visibility = View.GONE
    }

    override fun navigateToOtpEntryScreen() {
        // Dismisses first so that the dialog does not stay on top of the OTP entry screen.
        dismiss()
        val fragment = DallanexOtpEntryFragment.newInstance(DallanexUtils.PinFlow.RESET_PINFLOW)
        fragment.display(activity)
    }

    override fun showLoading() {
        // The label is blanked while the progress bar is visible. Both buttons stay disabled until
        // hideLoading, which blocks a second request and cancelling mid-request.
        binding.btnConfirm.text = ""
        binding.btnConfirm.isEnabled = false
        binding.btnCancel.isEnabled = false
        binding.progressBar.visibility = View.VISIBLE
    }

    companion object {

        fun newInstance(): DallanexResetPinConfirmationDialog = DallanexResetPinConfirmationDialog()
    }
}
