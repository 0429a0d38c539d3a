/*
 * A dialog of the tutorial layout whose close button logs an analytics event and dismisses it. The
 * launch origin is stored in the arguments.
 */
package com.dalteza.fusionapplication.feature.hid.tutorial

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import com.dalteza.fusionapplication.databinding.DialogHidTutorialBinding
import com.dalteza.fusionapplication.utility.analytics.AnalyticsTracker
import com.dalteza.fusionapplication.utility.analytics.model.EventName

/**
 * How to open a door with a HID-style mobile key. Shown after a registration (1) or from a
 * card's "view guide" (2).
 */
class HidTutorialMainFragment : DialogFragment() {

    companion object {
        private const val LAUNCHED_FROM = "TutorialLaunchedFrom"

        @JvmStatic
        fun newInstance(launchedFrom: Int) = HidTutorialMainFragment().apply {
            // The origin goes into the arguments so it survives recreation of the dialog.
            arguments = bundleOf(LAUNCHED_FROM to launchedFrom)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = DialogHidTutorialBinding.inflate(inflater, container, false)
        binding.closeButton.setOnClickListener {
            // Only this button logs the close; dismissing with back or a tap outside logs nothing.
            AnalyticsTracker.logFirebaseEvent(context, EventName.HID_ONBOARDING_CLOSED_TAPPED.key, null)
            dismiss()
        }
        return binding.root
    }
}
