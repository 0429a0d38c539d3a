/*
 * Defines how unlock preferences are stored and read: sound and vibration flags, the unlock door
 * distance, and a schedule made of a mode of operation, in and out times and working days. Each
 * value has its own getter and saver.
 */
package com.dallanex.kastlesdk;

import com.dallanex.kastlesdk.storage.preference.KSAdvanceSettingModel;
import com.dallanex.kastlesdk.storage.preference.KSUserPreferenceModel;
import com.dallanex.kastlesdk.storage.preference.KSUserSettingModel;

/**
 * Reads and saves the user's unlock preferences (DallanexManager.fetchUserPreferenceInteractor()).
 */
public interface KSUserPreferenceInteractor {

    void saveSoundEnabled(boolean isSoundEnabled);

    void saveVibrateEnabled(boolean isVibrateEnabled);

    void saveUnlockDoorDistance(int lockDoorDistance);

    boolean getSoundEnabled();

    boolean getVibrateEnabled();

    int getUnlockDoorDistance();

    int getModeOfOperation();

    int getInTimeValues();

    int getOutTimeValues();

    int getWorkingDays();

    /**
     * Takes a whole settings model in one call, where the other savers take one value each.
     */
    void saveUserPreferences(KSUserSettingModel userSettingModel);

    void savePreferenceMode(KSAdvanceSettingModel advanceSettingModel);

    void saveModeOfOperation(int value);

    void saveWorkingDays(int value);

    void saveInTimeValues(int value);

    void saveOutTimeValues(int value);

    KSUserPreferenceModel getAppPreferences();
}

