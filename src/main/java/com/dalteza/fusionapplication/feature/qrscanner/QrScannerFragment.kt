/*
 * Scans a QR code with the ZXing IntentIntegrator as soon as the view exists, hands the decoded
 * text to QrScannerViewModel and shows an access granted or denied modal from the outcome. The
 * scanner returns through onActivityResult, which forwards successful scans to
 * viewModel.onScanSuccess. The view model's results LiveData is observed from onCreate, so results
 * posted after the scan reach handleState.
 */
package com.dalteza.fusionapplication.feature.qrscanner

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.common.CbreModalDialog
import com.dalteza.fusionapplication.common.CbreModalDialog.DisplayMode
import com.dalteza.fusionapplication.common.CbreModalDialog.ModalDialogListener
import com.google.zxing.integration.android.IntentIntegrator
import timber.log.Timber
import com.dalteza.fusionapplication.data.model.Resource

/**
 * A simple [Fragment] subclass.
 * Use the [QrScannerFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class QrScannerFragment : Hilt_QrScannerFragment(R.layout.fragment_qr_scanner) {

    private val viewModel: QrScannerViewModel by viewModels()

    /**
     * Only Success and Error produce a dialog; any other Resource state is ignored. Dialogs are
     * shown on parentFragmentManager without a tag.
     */
    private fun handleState(resource: Resource<String>) {
        when (resource) {
            is Resource.Success -> {
                // On success the modal's only reaction is on dismiss, which calls the fragment's
                // onBackPressed.
                CbreModalDialog.create(DisplayMode.ACCESS_GRANTED)
                    .apply {
                        setListener(object : ModalDialogListener {
                            override fun onDismiss() {
                                this@QrScannerFragment.onBackPressed()
                            }
                        })
                    }.show(parentFragmentManager, null)
            }
            is Resource.Error -> {
                Timber.e(resource.throwable)
                // On failure the user can retry, which reopens the scanner, or cancel, which calls
                // onBackPressed.
                CbreModalDialog.create(DisplayMode.ACCESS_DENIED)
                    .apply {
                        setListener(object : CbreModalDialog.ModalDialogListener {
                            override fun onPrimaryAction() {
                                launchScanner()
                            }

                            override fun onCancel() {
                                this@QrScannerFragment.onBackPressed()
                            }
                        })
                        // Not cancelable, so the dialog can only be closed through its own
                        // actions.
                        isCancelable = false
                    }.show(parentFragmentManager, null)
            }
            else -> {}
        }
    }

    /**
     * Opens the library's scanning activity; its result comes back through onActivityResult.
     */
    private fun launchScanner() {
        IntentIntegrator.forSupportFragment(this).initiateScan()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel.results.observe(this@QrScannerFragment) { handleState(it) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scanning starts right away each time the view is created.
        launchScanner()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code used by the scanner library
        if (requestCode == IntentIntegrator.REQUEST_CODE) {
            val result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data)
            // A cancelled scan or an unparsed result leaves the screen as it is, with no dialog.
            if (result != null && resultCode == Activity.RESULT_OK) {
                viewModel.onScanSuccess(result.contents)
            }
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(): QrScannerFragment {
            return QrScannerFragment()
        }
    }
}
