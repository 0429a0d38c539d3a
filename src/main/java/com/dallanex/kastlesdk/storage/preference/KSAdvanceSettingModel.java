/*
 * Request data for the advance settings, read by the checks in KSUserPreferenceUtil. Working days
 * and office times can each be given in two forms. The sentinel defaults tell those checks which
 * form the caller filled in, so changing them changes what counts as given.
 */
package com.dallanex.kastlesdk.storage.preference;

import java.util.List;

/**
 * The advance settings sent with saveAdvanceSetting: mode of operation, working days and office
 * hours. Working days stay -1 when given as a day list, office times -2 when given as hours and
 * minutes; -1 marks hours and minutes not given.
 */
public class KSAdvanceSettingModel {
    /**
     * Unlike the other int fields, the mode starts at a real value, 1, rather than a sentinel.
     */
    private int modeOfOperation = 1;
    private int workingDays = -1;
    /**
     * isValidWorkingDays reads this list only while workingDays is -1. The list must then be
     * non-empty, and each entry must be a single bit inside 0x7F. For example, [1, 4] passes and
     * [3] fails.
     */
    private List<Integer> workingDaysList;
    /**
     * If either time is still -2, isValidOfficeHoursTime falls back to the four hour and minute
     * fields. With a start of 8:30 and an end of 17:00 it derives 510 and 1020 minutes, and the
     * check passes because 510 is less than 1020.
     */
    private int officeStartTime = -2;
    private int officeEndTime = -2;
    private int officeStartHours = -1;
    private int officeStartMinutes = -1;
    private int officeEndHours = -1;
    private int officeEndMinutes = -1;

    public int getModeOfOperation() {
        return modeOfOperation;
    }

    public void setModeOfOperation(int modeOfOperation) {
        this.modeOfOperation = modeOfOperation;
    }

    public int getWorkingDays() {
        return workingDays;
    }

    public void setWorkingDays(int workingDays) {
        this.workingDays = workingDays;
    }

    public List<Integer> getWorkingDaysList() {
        return workingDaysList;
    }

    public void setWorkingDaysList(List<Integer> workingDaysList) {
        this.workingDaysList = workingDaysList;
    }

    public int getOfficeStartTime() {
        return officeStartTime;
    }

    public void setOfficeStartTime(int officeStartTime) {
        this.officeStartTime = officeStartTime;
    }

    public int getOfficeEndTime() {
        return officeEndTime;
    }

    public void setOfficeEndTime(int officeEndTime) {
        this.officeEndTime = officeEndTime;
    }

    public int getOfficeStartHours() {
        return officeStartHours;
    }

    public void setOfficeStartHours(int officeStartHours) {
        this.officeStartHours = officeStartHours;
    }

    public int getOfficeStartMinutes() {
        return officeStartMinutes;
    }

    public void setOfficeStartMinutes(int officeStartMinutes) {
        this.officeStartMinutes = officeStartMinutes;
    }

    public int getOfficeEndHours() {
        return officeEndHours;
    }

    public void setOfficeEndHours(int officeEndHours) {
        this.officeEndHours = officeEndHours;
    }

    public int getOfficeEndMinutes() {
        return officeEndMinutes;
    }

    public void setOfficeEndMinutes(int officeEndMinutes) {
        this.officeEndMinutes = officeEndMinutes;
    }
}
