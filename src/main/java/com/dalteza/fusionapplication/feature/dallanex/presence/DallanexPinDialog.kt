/*
 * Shows a PIN entry dialog for one reader and hands every text change, the unlock tap and the
 * reset tap to a DallanexPinPresenter. The presenter calls back through the DallanexPinView
 * methods to show the error line, toast the unlock, hide the keyboard, close the dialog or open
 * the reset confirmation. The presenter is built and attached when the view is inflated and is
 * detached when the view is destroyed.
 */
package com.dalteza.fusionapplication.feature.dallanex.presence

import android.os.Bundle
import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.databinding.DialogDallanexPinBinding
import com.dalteza.fusionapplication.feature.dallanex.reset_pin.DallanexResetPinConfirmationDialog
import com.dallanex.kastlesdk.ble.model.KSBLEReaderModel
import textwatcher.SimpleTextWatcher
import app.format.hideKeyboard as hideSoftKeyboard

/**
 * Opens a reader once the user's PIN is entered (DallanexPinPresenter checks it against the PIN
 * saved at registration); also the way to reset a forgotten PIN.
 */
class DallanexPinDialog(private val reader: KSBLEReaderModel? = null) : DialogFragment(),
    DallanexPinPresenter.DallanexPinView {

    /**
     * Null outside the view's lifetime, so the error and keyboard callbacks, which use ?., do
     * nothing if the presenter calls them late.
     */
    private var binding: DialogDallanexPinBinding? = null
    private lateinit var presenter: DallanexPinPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Re-created by the system, the dialog has no reader to open, so it closes.
        if (reader == null) dismissAllowingStateLoss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // A new presenter is made on each view creation with the reader given to the constructor,
        // so presenter state does not outlive the view.
        presenter = DallanexPinPresenter(context, reader)
        presenter.attachView(this)
        return DialogDallanexPinBinding.inflate(inflater, container, false).also { binding = it }.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding?.run {
            pinInput.addTextChangedListener(object : SimpleTextWatcher() {
                override fun afterTextChanged(s: Editable?) {
                    super.afterTextChanged(s)
                    // The whole current text is passed on each change, not just the edit, and the
                    // presenter decides whether the error line shows.
                    presenter.onPinChanged(s.toString())
                }
            })
            unlockButton.setOnClickListener { presenter.verifyPin(pinInput.text.toString()) }
            resetPinButton.setOnClickListener { presenter.onResetPinRequested() }
            cancelButton.setOnClickListener { dismiss() }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaching keeps the presenter from calling into a view whose binding is cleared on the
        // next line.
        presenter.attachView(null)
        binding = null
    }

    override fun showPinErrorMessage(show: Boolean) {
        binding?.pinError?.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun unlockSuccess() {
        Toast.makeText(requireContext(), R.string.dallanex_door_unlocked, Toast.LENGTH_SHORT).show()
    }

    override fun dismissDialog() {
        dismiss()
    }

    override fun launchResetPinConfirmDialog() {
        // Shown on the parent's fragment manager, so the confirmation is a sibling of this dialog
        // rather than a child and is not removed when this dialog closes.
        DallanexResetPinConfirmationDialog.newInstance()
            .show(parentFragmentManager, DallanexResetPinConfirmationDialog::class.java.name)
    }

    override fun hideKeyboard() {
        binding?.pinInput?.hideSoftKeyboard()
    }
}
