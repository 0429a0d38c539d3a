/*
 * Deprecated implementation of KSUserPreferenceInteractor that stores user settings and
 * office-hours mode through KSSharedPrefsUtil, one key at a time, with no state of its own.
 * getAppPreferences reads every stored value back and combines it with the enterprise mode from
 * KSAppPreference into a KSUserPreferenceModel. It also adds hour and minute splits and a
 * working-days list.
 */
package com.dallanex.kastlesdk.storage.preference;

import com.dallanex.kastlesdk.KSUserPreferenceInteractor;

@Deprecated
public class KSUserPreferenceImplementor implements KSUserPreferenceInteractor {
    private static final String TAG = KSUserPreferenceInteractor.class.getCanonicalName();

    @Override
    public void saveSoundEnabled(boolean isSoundEnabled) {
        KSSharedPrefsUtil.putBoolean(KSAppPreferenceConstants.SOUND_ENABLE, isSoundEnabled);
    }

    @Override
    public void saveVibrateEnabled(boolean isVibrateEnabled) {
        KSSharedPrefsUtil.putBoolean(KSAppPreferenceConstants.VIBRATE_ENABLE, isVibrateEnabled);
    }

    @Override
    public void saveUnlockDoorDistance(int lockDoorDistance) {
        KSSharedPrefsUtil.putInt(KSAppPreferenceConstants.UNLOCK_DOOR_RSSI, lockDoorDistance);
    }

    @Override
    public boolean getSoundEnabled() {
        return KSSharedPrefsUtil.getBoolean(KSAppPreferenceConstants.SOUND_ENABLE, false);
    }

    @Override
    public boolean getVibrateEnabled() {
        return KSSharedPrefsUtil.getBoolean(KSAppPreferenceConstants.VIBRATE_ENABLE, false);
    }

    @Override
    public int getUnlockDoorDistance() {
        return KSSharedPrefsUtil.getInt(KSAppPreferenceConstants.UNLOCK_DOOR_RSSI, 0);
    }

    /**
     * Examples: enterprise mode 4 gives 4 whatever the user chose. Enterprise mode 2 with user
     * mode 1 gives 2, and with user mode 4 stays 4. Any other enterprise value returns the user's
     * stored mode, or 1 if none is stored.
     */
    @Override
    public int getModeOfOperation() {
        int enterpriseMode = KSAppPreference.getEnterpriseModeOfOperation();
        int userMode = KSSharedPrefsUtil.getInt(KSAppPreferenceConstants.MODE_OF_OPERATION, 1);
        if (enterpriseMode == 4) {// Enterprise mode 4 overrides the user's mode
            userMode = 4;
        } else if (enterpriseMode == 2 && userMode != 4
                && userMode != 2) {// Enterprise mode 2 applies unless the user chose 4 or 2
            userMode = 2;
        }
        return userMode;
    }

    /**
     * The stored mode with no enterprise override applied, unlike getModeOfOperation.
     */
    public int getUserModeOfOperation() {
        return KSSharedPrefsUtil.getInt(KSAppPreferenceConstants.MODE_OF_OPERATION, 1);
    }

    @Override
    public int getInTimeValues() {
        return KSSharedPrefsUtil.getInt(KSAppPreferenceConstants.IN_TIME_VALUE, 480);
    }

    @Override
    public int getOutTimeValues() {
        return KSSharedPrefsUtil.getInt(KSAppPreferenceConstants.OUT_TIME_VALUE, 1020);
    }

    @Override
    public int getWorkingDays() {
        return KSSharedPrefsUtil.getInt(KSAppPreferenceConstants.WORKING_DAYS, 0x1F);
    }

    /**
     * Each value is committed by its own call, so the three writes are separate file saves. A null
     * model throws NullPointerException before anything is written.
     */
    @Override
    public void saveUserPreferences(KSUserSettingModel userSettingModel) {
        saveSoundEnabled(userSettingModel.getSoundEnable());
        saveVibrateEnabled(userSettingModel.getVibrateEnable());
        saveUnlockDoorDistance(userSettingModel.getUnlockDoorDistance());
    }

    /**
     * Four separate commits in this order; if a later getter throws, the earlier values are
     * already saved.
     */
    @Override
    public void savePreferenceMode(KSAdvanceSettingModel advanceSettingModel) {
        saveModeOfOperation(advanceSettingModel.getModeOfOperation());
        saveWorkingDays(advanceSettingModel.getWorkingDays());
        saveInTimeValues(advanceSettingModel.getOfficeStartTime());
        saveOutTimeValues(advanceSettingModel.getOfficeEndTime());
    }

    @Override
    public void saveModeOfOperation(int value) {
        KSSharedPrefsUtil.putInt(KSAppPreferenceConstants.MODE_OF_OPERATION, value);
    }

    @Override
    public void saveWorkingDays(int value) {
        KSSharedPrefsUtil.putInt(KSAppPreferenceConstants.WORKING_DAYS, value);
    }

    @Override
    public void saveInTimeValues(int value) {
        KSSharedPrefsUtil.putInt(KSAppPreferenceConstants.IN_TIME_VALUE, value);
    }

    @Override
    public void saveOutTimeValues(int value) {
        KSSharedPrefsUtil.putInt(KSAppPreferenceConstants.OUT_TIME_VALUE, value);
    }

    @Override
    public KSUserPreferenceModel getAppPreferences() {
        // Each getter below reopens the file, so the model is built from separate reads rather
        // than one snapshot.
        KSUserPreferenceModel userPreferenceModel = new KSUserPreferenceModel();
        userPreferenceModel.setSoundEnable(getSoundEnabled());
        userPreferenceModel.setVibrateEnable(getVibrateEnabled());
        userPreferenceModel.setUnlockDoorDistance(getUnlockDoorDistance());

        // The effective mode after the enterprise override, not the raw stored value.
        userPreferenceModel.setModeOfOperation(getModeOfOperation());
        userPreferenceModel.setOfficeStartTime(getInTimeValues());
        userPreferenceModel.setOfficeEndTime(getOutTimeValues());
        userPreferenceModel.setWorkingDays(getWorkingDays());
        // The same values in the form the app's settings screen reads and edits.
        userPreferenceModel.setWorkingDaysList(KSUserPreferenceUtil.getWorkingDaysList(getWorkingDays()));
        // Integer division and remainder split the stored minutes: 510 gives hours 8 and minutes
        // 30, and the default 1020 gives 17 and 0.
        userPreferenceModel.setOfficeStartHours(getInTimeValues() / 60);
        userPreferenceModel.setOfficeStartMinutes(getInTimeValues() % 60);
        userPreferenceModel.setOfficeEndHours(getOutTimeValues() / 60);
        userPreferenceModel.setOfficeEndMinutes(getOutTimeValues() % 60);
        userPreferenceModel.setEnterpriseModeOfOperation(KSAppPreference.getEnterpriseModeOfOperation());

        return userPreferenceModel;
    }

}
