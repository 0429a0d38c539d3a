/*
 * Holds the Dallanex user preferences behind the settings screen and writes each change straight
 * back through DallanexUtils. Each handler mutates the cached preferences object and then calls
 * savePreferences, which splits it into a user setting model and an advance setting model. If
 * preferences is null, both the mutation and the saves are skipped. loadSettingsToView reloads the
 * preferences and pushes them to the attached view, converting the distance and the 24-hour times
 * into display form. The mode of operation is the exception: it is staged in pendingMode and
 * stored only when commitModeOfOperation runs.
 */
package com.dalteza.fusionapplication.feature.dallanex.settings

import com.dalteza.fusionapplication.common.base.BasePresenter
import com.dalteza.fusionapplication.feature.dallanex.DallanexUtils
import com.dallanex.kastlesdk.DallanexConstants.KSWorkingDays
import com.dallanex.kastlesdk.storage.preference.KSAdvanceSettingModel
import com.dallanex.kastlesdk.storage.preference.KSUserPreferenceModel
import com.dallanex.kastlesdk.storage.preference.KSUserSettingModel

class DallanexSettingsPresenter : BasePresenter() {

    private var view: DallanexSettingsView? = null

    /**
     * Read once at construction and read again by loadSettingsToView. Every handler edits this
     * object in place before saving it.
     */
    private var preferences: KSUserPreferenceModel? = DallanexUtils.getUserPreferences()

    /**
     * The mode of operation the user picked (an ACCESSMODEINDEX mode). null means no mode is
     * pending; commitModeOfOperation returns early on it.
     */
    var pendingMode: Int? = null


    /**
     * Hours 0 to 11 give AM and 12 to 23 give PM, so 12 is PM and 0 is AM.
     */
    private fun getMeridiem(hour: Int): String {
        return if (hour < 12) "AM" else "PM"
    }

    /**
     * Converts a 24h hour (0-23) to 12h format
     *  e.g.
     *      12:15 pm stays 12:15 pm
     *      11:45 am stays 11:45 am
     *      0:45 becomes 12:45 am
     *      23:10 becomes 11:10 pm
     */
    private fun to12Hour(hour: Int): Int {
        var newHour = hour
        if (newHour == 0) newHour = 12
        else if (newHour > 12) newHour -= 12
        return newHour
    }

    /**
     * Copies sound, vibrate and unlock distance into the user model, and working days, office
     * start and end, and mode into the advance model. Each model is saved separately, and both
     * saves happen only when preferences is non-null.
     */
    private fun savePreferences() {
        val pref = preferences
        //Saving USER preferences
        val settingModel = KSUserSettingModel()
        pref?.let {
            settingModel.setSoundEnable(it.isSoundEnable)
            settingModel.setVibrateEnable(it.isVibrateEnable)
            settingModel.unlockDoorDistance = it.unlockDoorDistance
            DallanexUtils.saveUserSetting(settingModel)
        }

        //Saving USER ADVANCE preferences
        val advanceSettingModel = KSAdvanceSettingModel()
        pref?.let {
            advanceSettingModel.workingDaysList = it.workingDaysList

            advanceSettingModel.officeStartHours = it.officeStartHours
            advanceSettingModel.officeStartMinutes = it.officeStartMinutes
            advanceSettingModel.officeEndMinutes = it.officeEndMinutes
            advanceSettingModel.officeEndHours = it.officeEndHours

            advanceSettingModel.modeOfOperation = it.modeOfOperation
            DallanexUtils.saveAdvanceSetting(advanceSettingModel)
        }
    }

    /**
     * Format the time to user readable format.
     * @param hour 24 hour
     * @param minute
     * @return string of time. Format: h:mm AM/PM
     */
    fun formatTime(hour: Int, minute: Int): String {
        // The minute is taken modulo 60 and the meridiem comes from the original 24-hour value.
        // For example, hour 13 and minute 5 give "1:05 PM", and minute 75 prints as 15.
        // String.format uses the default locale.
        return String.format("%d:%02d %s", to12Hour(hour), minute % 60, getMeridiem(hour))
    }

    /**
     * Minutes since midnight. For example, 17:30 gives 17*60+30 = 1050. Returns 0 when preferences
     * is null.
     */
    fun getOfficeEndTotalMinutes(): Int {
        return preferences?.let {
            it.officeEndHours * 60 + it.officeEndMinutes
        } ?: 0
    }

    /**
     * Same calculation as the end time. For example, 08:15 gives 495, and null preferences give 0.
     */
    fun getOfficeStartTotalMinutes(): Int {
        return preferences?.let {
            it.officeStartHours * 60 + it.officeStartMinutes
        } ?: 0
    }

    /**
     * Saves the pending mode of operation, if one is set
     */
    fun commitModeOfOperation() {
        // Copied to a local val so the null check smart-casts; otherwise nothing is written or
        // saved.
        val mode = pendingMode
        if (mode == null) return
        preferences?.modeOfOperation = mode
        savePreferences()
    }

    fun onUnlockDistanceChanged(distance: Int) {
        // Stored 4 lower than the view's value, and loadSettingsToView adds the 4 back. For
        // example, a seek value of 10 is stored as 6 and shown again as 10.
        preferences?.unlockDoorDistance = distance - 4
        savePreferences()
    }

    /**
     * Saves all settings from current [preferences] reference
     */
    fun saveAllSettings() {
        // Writes the current preferences object unchanged. Staged pendingMode is not included;
        // only commitModeOfOperation applies it.
        savePreferences()
    }

    /**
     * The hour is expected in 24-hour form, because the load and format code derives AM/PM from
     * it.
     */
    fun onOfficeEndChanged(hour: Int, minute: Int) {
        preferences?.let {
            it.officeEndHours = hour
            it.officeEndMinutes = minute
        }
        savePreferences()
    }

    /**
     * Removes the day if present and adds it otherwise, mutating workingDaysList in place. The
     * other day toggles follow the same pattern.
     */
    fun toggleFriday() {
        preferences?.let {
            if (it.workingDaysList.contains(KSWorkingDays.FRIDAY)) {
                it.workingDaysList.remove(KSWorkingDays.FRIDAY)
            } else {
                it.workingDaysList.add(KSWorkingDays.FRIDAY)
            }
        }
        savePreferences()
    }

    fun toggleMonday() {
        preferences?.let {
            if (it.workingDaysList.contains(KSWorkingDays.MONDAY)) {
                it.workingDaysList.remove(KSWorkingDays.MONDAY)
            } else {
                it.workingDaysList.add(KSWorkingDays.MONDAY)
            }
        }
        savePreferences()
    }

    /**
     * Only asks the view to show the dialog; the reset itself is handled by the reset-PIN
     * presenter.
     */
    fun onResetPinClicked() {
        view?.showResetPINConfirmationDialog()
    }

    fun toggleSaturday() {
        preferences?.let {
            if (it.workingDaysList.contains(KSWorkingDays.SATURDAY)) {
                it.workingDaysList.remove(KSWorkingDays.SATURDAY)
            } else {
                it.workingDaysList.add(KSWorkingDays.SATURDAY)
            }
        }
        savePreferences()
    }

    /**
     * Same contract as onOfficeEndChanged: a 24-hour hour and its minute, saved immediately.
     */
    fun onOfficeStartChanged(hour: Int, minute: Int) {
        preferences?.let {
            it.officeStartHours = hour
            it.officeStartMinutes = minute
        }
        savePreferences()
    }

    /**
     * Loads the current user preferences and displays them on the view
     */
    fun loadSettingsToView() {
        // Replaces the cached object, so edits that have not been saved are lost. pendingMode is
        // left as it is.
        preferences = DallanexUtils.getUserPreferences()
        preferences?.let {
            // Converts to 12-hour form with 0 becoming 12. For example, 0 gives 12, 12 gives 12,
            // and 14 gives 2, so 14:05 is shown as "2:05 PM".
            val startHour = if (it.officeStartHours % 12 == 0) 12 else it.officeStartHours % 12
            val endHour = if (it.officeEndHours % 12 == 0) 12 else it.officeEndHours % 12

            view?.switchSound(it.isSoundEnable)
            view?.switchVibrate(it.isVibrateEnable)
            // Undoes the minus 4 applied in onUnlockDistanceChanged.
            view?.setSeekDistance(it.unlockDoorDistance + 4)

            // Present days are set to true, but absent days get no setWorkDay call, so the view
            // keeps whatever state it had for them.
            if (it.workingDaysList.contains(KSWorkingDays.MONDAY)) {
                view?.setWorkDayMon(true)
            }
            if (it.workingDaysList.contains(KSWorkingDays.TUESDAY)) {
                view?.setWorkDayTue(true)
            }
            if (it.workingDaysList.contains(KSWorkingDays.WEDNESDAY)) {
                view?.setWorkDayWed(true)
            }
            if (it.workingDaysList.contains(KSWorkingDays.THURSDAY)) {
                view?.setWorkDayThu(true)
            }
            if (it.workingDaysList.contains(KSWorkingDays.FRIDAY)) {
                view?.setWorkDayFri(true)
            }
            if (it.workingDaysList.contains(KSWorkingDays.SATURDAY)) {
                view?.setWorkDaySat(true)
            }
            if (it.workingDaysList.contains(KSWorkingDays.SUNDAY)) {
                view?.setWorkDaySun(true)
            }

            //start_time
            view?.setWorkStartTime(
                String.format(
                    "%d:%02d %s",
                    startHour,
                    it.officeStartMinutes,
                    if (it.officeStartHours < 12) "AM" else "PM"
                )
            )
            //end_time
            view?.setWorkFinishTime(
                String.format(
                    "%d:%02d %s",
                    endHour,
                    it.officeEndMinutes,
                    if (it.officeEndHours >= 12) "PM" else "AM"
                )
            )
        }
    }

    /**
     * Toggles Sunday in place and saves.
     */
    fun toggleSunday() {
        preferences?.let {
            if (it.workingDaysList.contains(KSWorkingDays.SUNDAY)) {
                it.workingDaysList.remove(KSWorkingDays.SUNDAY)
            } else {
                it.workingDaysList.add(KSWorkingDays.SUNDAY)
            }
        }
        savePreferences()
    }

    /**
     * Saved at once; the change is lost only if preferences is null.
     */
    fun onSoundToggled(enabled: Boolean) {
        preferences?.isSoundEnable = enabled
        savePreferences()
    }

    /**
     * Saved at once like sound.
     */
    fun onVibrateToggled(enabled: Boolean) {
        preferences?.isVibrateEnable = enabled
        savePreferences()
    }

    /**
     * Toggles Thursday in place and saves.
     */
    fun toggleThursday() {
        preferences?.let {
            if (it.workingDaysList.contains(KSWorkingDays.THURSDAY)) {
                it.workingDaysList.remove(KSWorkingDays.THURSDAY)
            } else {
                it.workingDaysList.add(KSWorkingDays.THURSDAY)
            }
        }
        savePreferences()
    }

    /**
     * Toggles Tuesday in place and saves.
     */
    fun toggleTuesday() {
        preferences?.let {
            if (it.workingDaysList.contains(KSWorkingDays.TUESDAY)) {
                it.workingDaysList.remove(KSWorkingDays.TUESDAY)
            } else {
                it.workingDaysList.add(KSWorkingDays.TUESDAY)
            }
        }
        savePreferences()
    }

    /**
     * Toggles Wednesday in place and saves.
     */
    fun toggleWednesday() {
        preferences?.let {
            if (it.workingDaysList.contains(KSWorkingDays.WEDNESDAY)) {
                it.workingDaysList.remove(KSWorkingDays.WEDNESDAY)
            } else {
                it.workingDaysList.add(KSWorkingDays.WEDNESDAY)
            }
        }
        savePreferences()
    }

    /**
     * Pass null to detach; every view call in this class is null-safe.
     */
    fun setView(view: DallanexSettingsView?) {
        this.view = view
    }

    companion object {

        /**
         * The mode values 0 to 2 are the integers that pendingMode is documented to hold and that
         * end up in modeOfOperation.
         */
        enum class ACCESSMODEINDEX(val mode: Int) {
            HANDSFREE(0),
            LOWPOWER(1),
            FOREGROUND(2)
        }
    }

    /**
     * Display setters called by loadSettingsToView, plus the reset-PIN dialog trigger used by
     * onResetPinClicked.
     */
    interface DallanexSettingsView {
        fun setSeekDistance(distance: Int)
        fun setWorkDayFri(enabled: Boolean)
        fun setWorkDayMon(enabled: Boolean)
        fun setWorkDaySat(enabled: Boolean)
        fun setWorkDaySun(enabled: Boolean)
        fun setWorkDayThu(enabled: Boolean)
        fun setWorkDayTue(enabled: Boolean)
        fun setWorkDayWed(enabled: Boolean)
        fun setWorkFinishTime(time: String)
        fun setWorkStartTime(time: String)
        fun showResetPINConfirmationDialog()
        fun switchSound(enabled: Boolean)
        fun switchVibrate(enabled: Boolean)
    }
}
