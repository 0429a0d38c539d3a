/*
 * Shows the keys' account e-mail and the always-allow switch, and saves them when the save button
 * is tapped. The values come from HidSettings, which keeps an earlier always-allow choice only for
 * the same e-mail. Saving writes them to AppPreferences, logs an analytics event, tells the
 * listener and closes the sheet. The view binding lives from onCreateView to onDestroyView.
 */
package com.dalteza.fusionapplication.feature.hid.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import com.dalteza.fusionapplication.common.base.AppPreferences
import com.dalteza.fusionapplication.customview.CustomBottomSheet
import com.dalteza.fusionapplication.databinding.BottomSheetHidSettingsBinding
import com.dalteza.fusionapplication.utility.analytics.AnalyticsTracker
import com.dalteza.fusionapplication.utility.analytics.model.EventName
import com.dalteza.fusionapplication.utility.analytics.model.EventParameter

/**
 * The HID-style keys' settings sheet: the account the keys belong to and "always allow" location
 * (HidSettings), saved in AppPreferences; the cards screen is told once they are saved.
 */
class HidSettingsFragment : CustomBottomSheet() {

    interface OnSettingsSavedListener {
        fun onSettingsSaved()
    }

    companion object {
        private const val HAS_MOBILE_KEYS = "hasMobileKeys"

        @JvmStatic
        fun newInstance(hasMobileKeys: Boolean) = HidSettingsFragment().apply {
            arguments = bundleOf(HAS_MOBILE_KEYS to hasMobileKeys)
        }
    }

    private var listener: OnSettingsSavedListener? = null
    private var binding: BottomSheetHidSettingsBinding? = null

    fun setOnSettingsSavedListener(listener: OnSettingsSavedListener?) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        BottomSheetHidSettingsBinding.inflate(inflater, container, false).also { binding = it }.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val preferences = AppPreferences(requireContext())
        // A saved choice of another user, or no saved choice, starts the switch off.
        val settings = HidSettings(cbreConfig.userDetails, preferences)
        binding?.run {
            emailText.text = settings.emailAddress
            // A missing argument reads as false, so the e-mail is hidden unless mobile keys were
            // flagged.
            emailText.visibility = if (arguments?.getBoolean(HAS_MOBILE_KEYS) == true) View.VISIBLE else View.GONE
            alwaysAllowSwitch.isChecked = settings.alwaysAllowEnabled
            saveButton.setOnClickListener {
                // The switch is read only on save; closing the sheet any other way leaves the
                // stored settings unchanged.
                settings.alwaysAllowEnabled = alwaysAllowSwitch.isChecked
                preferences.saveHidSettings(settings)
                AnalyticsTracker.logFirebaseEvent(context, EventName.HID_SETTINGS_CHANGED_TAPPED.key, bundleOf(
                    EventParameter.HID_SETTINGS_CHANGED_TAPPED_SETTINGS_TITLE.key to alwaysAllowSwitch.text.toString(),
                    EventParameter.HID_SETTINGS_CHANGED_TAPPED_SETTINGS_STATUS.key to settings.alwaysAllowEnabled))
                // The listener is a plain field, so after recreation it is null until set again,
                // and a save then tells no one.
                listener?.onSettingsSaved()
                dismiss()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropped with the view so the sheet does not hold the destroyed view hierarchy.
        binding = null
    }
}
