/*
 * Shows a QR code image loaded from a URL passed in through the dialog's arguments, with a button
 * that dismisses it. newInstance stores the URL under the "qrcode" key and onViewCreated reads it
 * back under that key, so the two keys must stay in sync.
 */
package com.dalteza.fusionapplication.feature.concierge.myrequests

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import com.dalteza.fusionapplication.common.base.CbreDialogFragment
import com.dalteza.fusionapplication.databinding.QrCodeDialogBinding
import app.format.loadImage
import extensions.requireString

class QrCodeDialog : CbreDialogFragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView; the binding getter's !! throws if it is
     * used outside that window.
     */
    private var _binding: QrCodeDialogBinding? = null
    private val binding: QrCodeDialogBinding get() = _binding!!

    companion object {
        fun newInstance(qrUrl: String?): QrCodeDialog {
            return QrCodeDialog().apply {
                arguments = bundleOf("qrcode" to qrUrl)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = QrCodeDialogBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.qrCodeView.loadImage(requireArguments().requireString("qrcode"))
        binding.closeButton.setOnClickListener {
            dismiss()
        }
    }
}
