package com.dalteza.fusionapplication.feature.mobileaccess.troubleregistering

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.common.base.CbreFragment
import com.dalteza.fusionapplication.databinding.FragmentMobileAccessTroubleRegisteringBinding
import com.zhuinden.fragmentviewbindingdelegatekt.viewBinding

/**
 * "Trouble registering": tells the user mobile access could not be set up, shows the error code
 * (or the access-request type, e.g. "requestGallagherAccess") for support, and opens an e-mail to
 * support carrying that code.
 */
class MobileAccessTroubleRegisteringFragment : CbreFragment(R.layout.fragment_mobile_access_trouble_registering) {

    private val binding by viewBinding(FragmentMobileAccessTroubleRegisteringBinding::bind)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val code = arguments?.getString(KEY_ERROR_CODE)
        arguments?.getString(KEY_TITLE)?.let { binding.tvTitle.text = it }
        arguments?.getString(KEY_MESSAGE)?.let { binding.tvMessage.text = it }
        binding.tvErrorCode.text = code.orEmpty()
        binding.tvErrorCode.visibility = if (code.isNullOrEmpty()) View.GONE else View.VISIBLE
        binding.btnContactSupport.setOnClickListener {
            val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
                .putExtra(Intent.EXTRA_SUBJECT, getString(R.string.mobile_access_contact_support) + " " + code.orEmpty())
            if (intent.resolveActivity(requireContext().packageManager) != null) startActivity(intent)
        }
    }

    companion object {
        private const val KEY_ERROR_CODE = "error_code"
        private const val KEY_MESSAGE = "message"
        private const val KEY_TITLE = "title"

        /**
         * [hex] is the error code (or access-request type) shown for support; [text] / [message]
         * the message; [contactSupportText] / [title] the title. Callers use either name.
         */
        fun newInstance(
            hex: String?,
            text: String? = null,
            contactSupportText: String? = null,
            message: String? = text,
            title: String? = contactSupportText
        ) = MobileAccessTroubleRegisteringFragment().apply {
            arguments = bundleOf(KEY_ERROR_CODE to hex, KEY_MESSAGE to message, KEY_TITLE to title)
        }

        /** The name the Openpath-style door list uses; contactSupportText is the title. */
        fun create(errorCode: String?, contactSupportText: String? = null) =
            newInstance(errorCode, title = contactSupportText)
    }
}
