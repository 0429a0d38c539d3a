/*
 * Request data for sound, vibrate and the unlock distance; both flags default to false and the
 * distance defaults to 0.
 */
package com.dallanex.kastlesdk.storage.preference;

/**
 * The user settings sent with saveUserSetting: sound, vibrate and the unlock distance.
 */
public class KSUserSettingModel {
    private boolean soundEnable;
    private boolean vibrateEnable;
    /**
     * KSUserPreferenceUtil.isValidReaderUnlockDistance accepts -4 through 4, so 0 passes and 5
     * fails, although this field itself holds any int.
     */
    private int unlockDoorDistance;

    public boolean getSoundEnable() {
        return soundEnable;
    }

    public void setSoundEnable(boolean soundEnable) {
        this.soundEnable = soundEnable;
    }

    public boolean getVibrateEnable() {
        return vibrateEnable;
    }

    public void setVibrateEnable(boolean vibrateEnable) {
        this.vibrateEnable = vibrateEnable;
    }

    public int getUnlockDoorDistance() {
        return unlockDoorDistance;
    }

    public void setUnlockDoorDistance(int unlockDoorDistance) {
        this.unlockDoorDistance = unlockDoorDistance;
    }
}
