/*
 * Plain holder for the preference values that getAppPreferences fills in. Setters store exactly
 * what they get, with no checks and no link between related fields. Office start and end exist
 * both as one total and as separate hours and minutes, so a caller that changes one form must
 * update the other itself. The lists are kept and returned by reference, not copied.
 */
package com.dallanex.kastlesdk.storage.preference;

import java.util.List;

public class KSUserPreferenceModel {
    public boolean isSoundEnable() {
        return mIsSoundEnable;
    }

    public void setSoundEnable(boolean soundEnable) {
        mIsSoundEnable = soundEnable;
    }

    public boolean isVibrateEnable() {
        return mIsVibrateEnable;
    }

    public void setVibrateEnable(boolean vibrateEnable) {
        mIsVibrateEnable = vibrateEnable;
    }

    private boolean mIsSoundEnable;
    private boolean mIsVibrateEnable;
    private int mUnlockDoorDistance;
    /**
     * Holds whatever the caller sets. getAppPreferences puts the mode after the enterprise
     * override here and the raw enterprise value in mEnterpriseModeOfOperation.
     */
    private int mModeOfOperation;

    private int mWorkingDays;
    /**
     * Total minutes, for example 480, which getAppPreferences also splits into 8 and 0 for the two
     * fields below.
     */
    private int mOfficeStartTime; //start of workingday
    private int mOfficeStartHours;
    private int mOfficeStartMinutes;
    private int mOfficeEndTime;  //end of workingday
    private int mOfficeEndHours;
    private int mOfficeEndMinutes;
    /**
     * Built by getAppPreferences from the working-days int through KSUserPreferenceUtil.
     */
    private List<Integer> mWorkingDaysList;
    /**
     * Not filled by getAppPreferences; stays null unless a caller sets it.
     */
    private List<Integer> mAvailableModeOfOperations;
    private int mEnterpriseModeOfOperation;

    public int getModeOfOperation() {
        return mModeOfOperation;
    }

    public void setModeOfOperation(int modeOfOperation) {
        mModeOfOperation = modeOfOperation;
    }

    @Deprecated
    public int getWorkingDays() {
        return mWorkingDays;
    }

    @Deprecated
    public void setWorkingDays(int workingDays) {
        mWorkingDays = workingDays;
    }

    @Deprecated
    public int getOfficeStartTime() {
        return mOfficeStartTime;
    }

    @Deprecated
    public void setOfficeStartTime(int officeStartTime) {
        mOfficeStartTime = officeStartTime;
    }

    @Deprecated
    public int getOfficeEndTime() {
        return mOfficeEndTime;
    }

    @Deprecated
    public void setOfficeEndTime(int officeEndTime) {
        mOfficeEndTime = officeEndTime;
    }

    public int getOfficeStartHours() {
        return mOfficeStartHours;
    }

    public void setOfficeStartHours(int officeStartHours) {
        mOfficeStartHours = officeStartHours;
    }

    public int getOfficeStartMinutes() {
        return mOfficeStartMinutes;
    }

    public void setOfficeStartMinutes(int officeStartMinutes) {
        mOfficeStartMinutes = officeStartMinutes;
    }

    public int getOfficeEndHours() {
        return mOfficeEndHours;
    }

    public void setOfficeEndHours(int officeEndHours) {
        mOfficeEndHours = officeEndHours;
    }

    public int getOfficeEndMinutes() {
        return mOfficeEndMinutes;
    }

    public void setOfficeEndMinutes(int officeEndMinutes) {
        mOfficeEndMinutes = officeEndMinutes;
    }

    /**
     * Returns the stored list itself, so changes made through it show up in this model.
     */
    public List<Integer> getWorkingDaysList() {
        return mWorkingDaysList;
    }

    public void setWorkingDaysList(List<Integer> workingDaysList) {
        mWorkingDaysList = workingDaysList;
    }

    public int getUnlockDoorDistance() {
        return mUnlockDoorDistance;
    }

    public void setUnlockDoorDistance(int unlockDoorDistance) {
        mUnlockDoorDistance = unlockDoorDistance;
    }

    public List<Integer> getAvailableModeOfOperations() {
        return mAvailableModeOfOperations;
    }

    public void setAvailableModeOfOperations(List<Integer> availableModeOfOperations) {
        mAvailableModeOfOperations = availableModeOfOperations;
    }

    @Deprecated
    public int getEnterpriseModeOfOperation() {
        return mEnterpriseModeOfOperation;
    }

    @Deprecated
    public void setEnterpriseModeOfOperation(int enterpriseModeOfOperation) {
        mEnterpriseModeOfOperation = enterpriseModeOfOperation;
    }
}
