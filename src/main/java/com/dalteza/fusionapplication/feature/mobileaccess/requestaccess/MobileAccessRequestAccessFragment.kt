/*
 * Shows a white request-access screen whose one wired control opens the trouble-registering
 * screen. The error code travels in the fragment arguments written by newInstance. The click
 * handler reads it back and passes it on unchanged. A fragment built without newInstance has null
 * arguments, so null is forwarded.
 */
package com.dalteza.fusionapplication.feature.mobileaccess.requestaccess

import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.common.base.CbreFragment
import com.dalteza.fusionapplication.databinding.FragmentMobileAccessRequestAccessBinding
import com.dalteza.fusionapplication.feature.mobileaccess.troubleregistering.MobileAccessTroubleRegisteringFragment
import com.zhuinden.fragmentviewbindingdelegatekt.viewBinding

/**
 * Show the UI informing the user of 'Mobile Access Request Access'
 */
class MobileAccessRequestAccessFragment : CbreFragment(R.layout.fragment_mobile_access_request_access) {

    private val binding: FragmentMobileAccessRequestAccessBinding by viewBinding(
        FragmentMobileAccessRequestAccessBinding::bind
    )

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.setBackgroundColor(Color.WHITE)

        // The arguments are read at click time, not when the view is created, so the value comes
        // from the bundle as it stands then.
        binding.troubleRegisteringButton.setOnClickListener {
            MobileAccessTroubleRegisteringFragment.newInstance(
                arguments?.getString(KEY_ARG_ERROR_CODE)
            ).display(requireActivity())
        }
    }

    companion object {

        /**
         * The same key both writes the code in newInstance and reads it in the click handler.
         */
        private const val KEY_ARG_ERROR_CODE = "error_code"

        /**
         * A null errorCode is stored as a null entry, and the trouble-registering screen then
         * receives null.
         */
        fun newInstance(errorCode: String?) = MobileAccessRequestAccessFragment().apply {
            arguments = bundleOf(
                KEY_ARG_ERROR_CODE to errorCode
            )
        }

    }

}
