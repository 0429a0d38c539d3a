/*
 * Shows the summary of one scanned loan service: the loan name, client and company, when it was
 * checked out and, once complete, when it was returned. newInstance packs the model into the
 * arguments, onCreate reads it back, and onViewCreated binds it to the views, so the screen shows
 * data only when it is built through newInstance. From here the user either closes back to the
 * concierge scan screen or starts a new barcode scan.
 */
package com.dalteza.fusionapplication.feature.scanservice.complete

import android.os.Bundle
import android.view.View
import com.google.zxing.integration.android.IntentIntegrator
import androidx.core.os.bundleOf
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.common.base.CbreFragment
import com.dalteza.fusionapplication.databinding.FragmentScanCompleteBinding
import com.dalteza.fusionapplication.feature.scanservice.ServiceState
import com.dalteza.fusionapplication.feature.scanservice.conciergescan.ConciergeScanFragment as ScanServiceFragment
import com.dalteza.fusionapplication.utility.DateTimeUtil
import com.dalteza.fusionapplication.utility.FragmentUtil
import com.dalteza.fusionapplication.utility.extensions.GuardedException
import app.format.guarded as throwGuarded
import com.zhuinden.fragmentviewbindingdelegatekt.viewBinding
import java.util.Locale

class ScanCompleteFragment : CbreFragment(R.layout.fragment_scan_complete) {

    private val binding: FragmentScanCompleteBinding by viewBinding(FragmentScanCompleteBinding::bind)
    /**
     * Null until onCreate runs, and stays null if the fragment was created without arguments.
     */
    private var scanCompleteModel: ScanCompleteModel? = null

    companion object {
        private const val MODEL_KEY = "MODEL_KEY"

        fun newInstance(scanCompleteModel: ScanCompleteModel) =
            ScanCompleteFragment().apply {
                arguments = bundleOf(MODEL_KEY to scanCompleteModel)
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When arguments is null the safe call gives null, and the nullable cast passes it through
        // unchanged.
        scanCompleteModel = arguments?.getSerializable(MODEL_KEY) as ScanCompleteModel?
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = binding
        // Any GuardedException raised in this block, such as the missing-model guard below, is
        // handled by running its guardBroken action in the catch.
        try {
            // Without a model there is nothing to show, so leave the screen
            val scanCompleteModel = scanCompleteModel ?: throwGuarded { onBackPressed() }
            val dateFormat = cbreConfig.getDateSettings().dateFormats

            // Only a positive configured height overrides the layout's header height; zero or a
            // negative value keeps the XML size.
            if (cbreConfig.getLayoutSettings().headerImageHeight > 0) {
                binding.headerImage.layoutParams.height =
                    cbreConfig.getLayoutSettings().headerImageHeight.toInt()
            }

            binding.itemLoanId.text = scanCompleteModel.loanServiceName
            binding.itemClientName.text = scanCompleteModel.customerName
            binding.itemClientCompany.text = scanCompleteModel.companyName

            // The timestamp is read with the fixed pattern in Locale.US and shown in the pattern
            // built from the configured date formats, using the device locale.
            binding.checkedOutDetails.setUp(
                title = getStringFromResourceWrapper(
                    R.string.checked_out,
                    scanCompleteModel.serviceRequestId
                ),
                description = DateTimeUtil.convertDate(
                    scanCompleteModel.pickedAt,
                    "yyyy-MM-dd HH:mm:ss",
                    Locale.US,
                    DateTimeUtil.getDatePattern(dateFormat),
                    Locale.getDefault()
                ),
                resId = R.drawable.ic_location
            )

            // For any state other than COMPLETE, the returned row keeps the visibility set in the
            // layout.
            if (scanCompleteModel.currentState == ServiceState.COMPLETE) {
                binding.returnedDetails.setUp(
                    title = getStringFromResourceWrapper(
                        R.string.returned,
                        scanCompleteModel.serviceRequestId
                    ),
                    description = DateTimeUtil.convertDate(
                        scanCompleteModel.completedAt,
                        "yyyy-MM-dd HH:mm:ss",
                        Locale.US,
                        DateTimeUtil.getDatePattern(dateFormat),
                        Locale.getDefault()
                    ),
                    resId = R.drawable.ic_location
                )
                binding.returnedDetails.visibility = View.VISIBLE

            }

            // Only IN_PROGRESS shows the checked-out label, so COMPLETE, any other state and a
            // null state all show the returned label.
            binding.labelStatus.text =
                if (scanCompleteModel.currentState == ServiceState.IN_PROGRESS) {
                    getStringFromResourceWrapper(
                        R.string.loan_status_checked_out
                    )
                } else {
                    getStringFromResourceWrapper(
                        R.string.loan_status_returned
                    )
                }

            binding.imageClose.setOnClickListener {
                FragmentUtil.popBackStackTo(ScanServiceFragment::class.java, this@ScanCompleteFragment)
            }
            // The screen is left first, and the scanner is started on the host activity, so the
            // scan result goes to the activity rather than to this fragment.
            binding.btnScan.setOnClickListener {
                onBackPressed()
                startBarcodeScanner()
            }
        } catch (e: GuardedException) {
            e.guardBroken.invoke()
        }
    }

    /**
     * Starts the ZXing scan with the beep turned off and a concierge scanning prompt.
     */
    private fun startBarcodeScanner() {
        IntentIntegrator(activity).apply {
            setBeepEnabled(false)
            setPrompt(getStringFromResourceWrapper(R.string.qr_concierge_scanning))
            initiateScan()
        }
    }
}
