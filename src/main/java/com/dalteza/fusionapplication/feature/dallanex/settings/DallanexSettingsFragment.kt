/*
 * Shows and edits the SDK user settings through DallanexSettingsPresenter. The presenter fills the
 * switches, seek bar, day boxes and times through the DallanexSettingsView setters, and each user
 * change goes back to a presenter method. The presenter is attached in onViewCreated and detached
 * in onDestroyView. Times are read from the presenter as total minutes and shown through its
 * formatTime.
 */
package com.dalteza.fusionapplication.feature.dallanex.settings

import android.app.TimePickerDialog
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.SeekBar
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.common.base.CbreFragment
import com.dalteza.fusionapplication.databinding.FragmentDallanexSettingsBinding
import com.dalteza.fusionapplication.feature.dallanex.reset_pin.DallanexResetPinConfirmationDialog
import com.zhuinden.fragmentviewbindingdelegatekt.viewBinding

/**
 * The Kastle-style SDK's user settings (sound, vibration, unlock distance, working days and hours)
 * and the PIN reset; every change is saved through DallanexSettingsPresenter.
 */
class DallanexSettingsFragment : CbreFragment(R.layout.fragment_dallanex_settings),
    DallanexSettingsPresenter.DallanexSettingsView {

    companion object {
        fun newInstance() = DallanexSettingsFragment()
    }

    private val binding by viewBinding(FragmentDallanexSettingsBinding::bind)
    /**
     * Created with the fragment rather than the view, so it survives view re-creation, and setView
     * ties it to the current view.
     */
    private val presenter = DallanexSettingsPresenter()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter.setView(this)
        // The saved values are shown before the listeners are set, so showing them saves nothing.
        presenter.loadSettingsToView()
        binding.run {
            soundSwitch.setOnCheckedChangeListener { _, checked -> presenter.onSoundToggled(checked) }
            vibrateSwitch.setOnCheckedChangeListener { _, checked -> presenter.onVibrateToggled(checked) }
            distanceSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) = Unit
                override fun onStartTrackingTouch(seekBar: SeekBar?) = Unit
                // Only the position at the moment the finger lifts is saved, not each progress
                // value along the way.
                override fun onStopTrackingTouch(seekBar: SeekBar) = presenter.onUnlockDistanceChanged(seekBar.progress)
            })
            // The checked value is ignored and each change event flips the presenter's day. Any
            // isChecked change made after this point, by code as well as by the user, therefore
            // flips it too.
            onToggle(mondayCheck) { presenter.toggleMonday() }
            onToggle(tuesdayCheck) { presenter.toggleTuesday() }
            onToggle(wednesdayCheck) { presenter.toggleWednesday() }
            onToggle(thursdayCheck) { presenter.toggleThursday() }
            onToggle(fridayCheck) { presenter.toggleFriday() }
            onToggle(saturdayCheck) { presenter.toggleSaturday() }
            onToggle(sundayCheck) { presenter.toggleSunday() }
            workStartText.setOnClickListener {
                // The picker opens at the saved start time. For example, 570 total minutes gives
                // 570 / 60 = 9 hours and 570 % 60 = 30 minutes, so it opens at 9:30. The final
                // false argument selects the 12-hour picker.
                val minutes = presenter.getOfficeStartTotalMinutes()
                TimePickerDialog(requireContext(), { _, hour, minute ->
                    presenter.onOfficeStartChanged(hour, minute)
                    // Only the start label is updated here, without reloading the other settings.
                    setWorkStartTime(presenter.formatTime(hour, minute))
                }, minutes / 60, minutes % 60, false).show()
            }
            workFinishText.setOnClickListener {
                // Works like the start picker, for the end time.
                val minutes = presenter.getOfficeEndTotalMinutes()
                TimePickerDialog(requireContext(), { _, hour, minute ->
                    presenter.onOfficeEndChanged(hour, minute)
                    setWorkFinishTime(presenter.formatTime(hour, minute))
                }, minutes / 60, minutes % 60, false).show()
            }
            resetPinButton.setOnClickListener { presenter.onResetPinClicked() }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaching keeps presenter callbacks from reaching a view that no longer exists.
        presenter.setView(null)
    }

    /**
     * Adapts a no-argument toggle to a checkbox listener and drops the new checked state.
     */
    private fun onToggle(box: CheckBox, toggle: () -> Unit) {
        box.setOnCheckedChangeListener { _, _ -> toggle() }
    }

    override fun setSeekDistance(distance: Int) {
        // No save follows a progress set from code: onProgressChanged does nothing, and the save
        // happens only in onStopTrackingTouch, which needs a touch.
        binding.distanceSeekBar.progress = distance
    }

    /**
     * Setting isChecked fires the day's toggle only when the value actually changes.
     */
    override fun setWorkDayMon(enabled: Boolean) { binding.mondayCheck.isChecked = enabled }
    override fun setWorkDayTue(enabled: Boolean) { binding.tuesdayCheck.isChecked = enabled }
    override fun setWorkDayWed(enabled: Boolean) { binding.wednesdayCheck.isChecked = enabled }
    override fun setWorkDayThu(enabled: Boolean) { binding.thursdayCheck.isChecked = enabled }
    override fun setWorkDayFri(enabled: Boolean) { binding.fridayCheck.isChecked = enabled }
    override fun setWorkDaySat(enabled: Boolean) { binding.saturdayCheck.isChecked = enabled }
    override fun setWorkDaySun(enabled: Boolean) { binding.sundayCheck.isChecked = enabled }

    override fun setWorkFinishTime(time: String) {
        binding.workFinishText.text = time
    }

    override fun setWorkStartTime(time: String) {
        binding.workStartText.text = time
    }

    override fun showResetPINConfirmationDialog() {
        // Shown as a child of this fragment, so it is removed together with the fragment.
        DallanexResetPinConfirmationDialog.newInstance()
            .show(childFragmentManager, DallanexResetPinConfirmationDialog::class.java.name)
    }

    override fun switchSound(enabled: Boolean) {
        // Once the listeners are set, a changed value here is passed to the presenter as the new
        // state, unlike the day boxes, which are flipped.
        binding.soundSwitch.isChecked = enabled
    }

    override fun switchVibrate(enabled: Boolean) {
        binding.vibrateSwitch.isChecked = enabled
    }
}
