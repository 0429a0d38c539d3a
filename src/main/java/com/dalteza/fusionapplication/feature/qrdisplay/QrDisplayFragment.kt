/*
 * Shows an access code as a QR image and reacts to the load states published by
 * QrDisplayViewModel. onCreate subscribes handleState to the view model's state, and onViewCreated
 * starts the first fetch and wires the refresh button. handleState sends each Resource to
 * handleData, to a loading toggle or to handleError. handleError either opens the request-access
 * screen for BuildingAccessDenied or shows a general error. The binding exists only between
 * onCreateView and onDestroyView, and FLAG_SECURE blocks screenshots over the same span.
 */
package com.dalteza.fusionapplication.feature.qrdisplay

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.feature.mobileaccess.requestaccess.MobileAccessRequestAccessFragment
import com.dalteza.fusionapplication.feature.mobileaccess.troubleregistering.MobileAccessTroubleRegisteringFragment
import com.dalteza.fusionapplication.utility.UiUtils.dpToPx
import com.dalteza.fusionapplication.utility.UiUtils.runIfAvailable
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import app.accesscode.AccessCode
import com.dalteza.fusionapplication.data.model.Resource
import com.dalteza.fusionapplication.databinding.FragmentQrDisplayBinding
import qr.QrCodeEncoder
import app.format.bindText
import timber.log.Timber

class QrDisplayFragment : Hilt_QrDisplayFragment() {
    private val viewModel by viewModels<QrDisplayViewModel>()

    private var _binding: FragmentQrDisplayBinding? = null
    /**
     * Non-null accessor that throws if it is used before onCreateView or after onDestroyView has
     * cleared _binding.
     */
    private val binding get() = _binding!!

    private fun handleData(data: AccessCode) {
        binding.run {
            // 250 dp is converted to pixels and used for both sides, so the bitmap is square.
            val width: Int = dpToPx(250F, requireContext()).toInt()
            // Level H lets the QR survive the most damage of the ZXing levels, and a margin hint
            // of 1 keeps the quiet border one module wide.
            val qrCode = QrCodeEncoder.create(data.code)
                    .size(width, width)
                    .errorCorrection(ErrorCorrectionLevel.H)
                    .hint(EncodeHintType.MARGIN, "1")

            qrCodeView.setImageBitmap(qrCode.bitmap())

            qrCodeView.isVisible = true
            loadingView.isVisible = false

            refreshBtn.isVisible = data.showRefresh
            contactBtn.isVisible = data.showContactSupport
            // The divider and help heading appear when at least one help button does, so a hidden
            // refresh button and a visible contact button still show both.
            divider.isVisible = data.showRefresh || data.showContactSupport
            helpHeadingLabel.isVisible = data.showRefresh || data.showContactSupport

            titleLabel.bindText(data.title)
            subtitleLabel.bindText(data.subtitle)

            // The listener is replaced on every successful load, so a click uses the latest data's
            // accessRequestType.
            contactBtn.setOnClickListener {
                MobileAccessTroubleRegisteringFragment.newInstance(
                        data.accessRequestType,
                        title = getStringFromResourceWrapper(R.string.mobile_access_contact_support)
                )
                        .display(requireActivity())
            }
        }
    }

    private fun handleError(ex: Throwable?) {
        Timber.e(ex)

        // Denied access carries the access request type, which may be null, to the request-access
        // screen. Any other error, including a null throwable, goes to showError.
        when (ex) {
            is QrDisplayViewModel.BuildingAccessDenied -> {
                MobileAccessRequestAccessFragment.newInstance(ex.code)
                        .display(requireActivity(), false)
            }

            else -> {
                showError(ex?.localizedMessage)
            }
        }
    }

    private fun handleState(state: Resource<AccessCode>) {
        when (state) {
            is Resource.Success -> handleData(state.data)
            is Resource.Loading -> binding.run {
                // Hides the previous QR while any fetch, including a refresh, is in flight.
                qrCodeView.isVisible = false; loadingView.isVisible = true
            }
            is Resource.Error -> handleError(state.throwable)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel.state.observe(this, ::handleState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentQrDisplayBinding.inflate(inflater)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Clears the flag set at the end of onViewCreated, so the host activity allows screenshots
        // again once this view is gone.
        requireActivity().window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The title is optional, and without it the toolbar keeps its current title.
        arguments?.getString(KEY_TITLE)?.let {
            cbreToolbar.setTitle(it)
        }

        runIfAvailable(requireContext()) {
            viewModel.fetchQRCode()
        }

        binding.refreshBtn.setOnClickListener {
            runIfAvailable(requireContext()) {
                // Passing true asks the repository for a refreshed code instead of the default
                // fetch.
                viewModel.fetchQRCode(true)
            }
        }

        // Prevent screenshots
        requireActivity().window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
    }

    companion object {
        private const val KEY_TITLE = "title"

        /**
         * This is the only place that supplies the title read in onViewCreated.
         */
        @JvmStatic
        fun newInstance(title: String): QrDisplayFragment {
            val fragment = QrDisplayFragment()
            fragment.arguments = bundleOf(
                KEY_TITLE to title
            )
            return fragment
        }
    }
}
