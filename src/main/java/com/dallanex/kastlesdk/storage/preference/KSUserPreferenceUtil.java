package com.dallanex.kastlesdk.storage.preference;

import android.text.TextUtils;

import com.dallanex.kastlesdk.DallanexConstants;
import com.dallanex.kastlesdk.services.api.KSGetAppPreferenceApi;
import com.dallanex.kastlesdk.services.api.KSUpdatePreferenceAPI;
import com.dallanex.kastlesdk.services.api.common.KSServiceCallback;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The user's unlock preferences as the SDK keeps them: sound, vibrate, unlock distance, mode of
 * operation (1 hands-free, 2 low power, 4 foreground), working days (a bit field of
 * DallanexConstants.KSWorkingDays) and office hours (minutes since midnight). Advance settings
 * leave the working days at -1 and the office times at -2 when they are given as a day list and
 * as hours and minutes instead.
 */
public class KSUserPreferenceUtil {

    private static final int HANDS_FREE_MODE = DallanexConstants.KSModeOfOperations.HANDS_FREE_MODE;
    private static final int LOW_POWER_MODE = DallanexConstants.KSModeOfOperations.LOW_POWER_MODE;
    private static final int FOREGROUND_MODE = DallanexConstants.KSModeOfOperations.FOREGROUND_MODE;
    private static final int ALL_DAYS = 0x7F;
    /**
     * Bit of each Calendar.DAY_OF_WEEK (Sunday = 1 ... Saturday = 7).
     */
    private static final int[] DAY_FLAGS = {0,
            DallanexConstants.KSWorkingDays.SUNDAY, DallanexConstants.KSWorkingDays.MONDAY,
            DallanexConstants.KSWorkingDays.TUESDAY, DallanexConstants.KSWorkingDays.WEDNESDAY,
            DallanexConstants.KSWorkingDays.THURSDAY, DallanexConstants.KSWorkingDays.FRIDAY,
            DallanexConstants.KSWorkingDays.SATURDAY};

    public static void saveSoundEnabled(boolean isSoundEnabled) {
        KSSharedPrefsUtil.putBoolean(KSAppPreferenceConstants.SOUND_ENABLE, isSoundEnabled);
    }

    public static boolean getSoundEnabled() {
        return KSSharedPrefsUtil.getBoolean(KSAppPreferenceConstants.SOUND_ENABLE, false);
    }

    public static void saveVibrateEnabled(boolean isVibrateEnabled) {
        KSSharedPrefsUtil.putBoolean(KSAppPreferenceConstants.VIBRATE_ENABLE, isVibrateEnabled);
    }

    public static boolean getVibrateEnabled() {
        return KSSharedPrefsUtil.getBoolean(KSAppPreferenceConstants.VIBRATE_ENABLE, false);
    }

    public static void saveUnlockDoorDistance(int unlockDoorDistance) {
        KSSharedPrefsUtil.putInt(KSAppPreferenceConstants.UNLOCK_DOOR_RSSI, unlockDoorDistance);
    }

    public static int getUnlockDoorDistance() {
        return KSSharedPrefsUtil.getInt(KSAppPreferenceConstants.UNLOCK_DOOR_RSSI, 0);
    }

    /**
     * The app's distance slider runs from 0 to 8 and is stored less 4.
     */
    public static boolean isValidReaderUnlockDistance(int unlockDoorDistance) {
        return unlockDoorDistance >= -4 && unlockDoorDistance <= 4;
    }

    public static void saveModeOfOperation(int modeOfOperation) {
        KSSharedPrefsUtil.putInt(KSAppPreferenceConstants.MODE_OF_OPERATION, modeOfOperation);
    }

    /**
     * The user's mode with the enterprise's limit applied: enterprise foreground forces foreground,
     * enterprise low power turns hands-free into low power.
     */
    public static int getModeOfOperation() {
        int enterpriseMode = KSAppPreference.getEnterpriseModeOfOperation();
        int userMode = getUserModeOfOperation();
        if (enterpriseMode == FOREGROUND_MODE) {
            userMode = FOREGROUND_MODE;
        } else if (enterpriseMode == LOW_POWER_MODE && userMode != FOREGROUND_MODE && userMode != LOW_POWER_MODE) {
            userMode = LOW_POWER_MODE;
        }
        return userMode;
    }

    public static int getUserModeOfOperation() {
        return KSSharedPrefsUtil.getInt(KSAppPreferenceConstants.MODE_OF_OPERATION, HANDS_FREE_MODE);
    }

    public static boolean isValidUserPreferredModeOfOperation(int modeOfOperation) {
        return modeOfOperation == HANDS_FREE_MODE || modeOfOperation == LOW_POWER_MODE || modeOfOperation == FOREGROUND_MODE;
    }

    /**
     * The modes the enterprise allows: its own mode and those that use less power.
     */
    public static List<Integer> getAvailableModeOfOperationForEnterprise() {
        int enterpriseMode = KSAppPreference.getEnterpriseModeOfOperation();
        List<Integer> modes = new ArrayList<>();
        if (enterpriseMode != LOW_POWER_MODE && enterpriseMode != FOREGROUND_MODE) {
            modes.add(HANDS_FREE_MODE);
        }
        if (enterpriseMode != FOREGROUND_MODE) {
            modes.add(LOW_POWER_MODE);
        }
        modes.add(FOREGROUND_MODE);
        return modes;
    }

    public static boolean isHandsFreeAccessMode() {
        return getModeOfOperation() == HANDS_FREE_MODE;
    }

    public static boolean isLowPowerAccessMode() {
        return getModeOfOperation() == LOW_POWER_MODE;
    }

    public static boolean isForegroundAccessMode() {
        return getModeOfOperation() == FOREGROUND_MODE;
    }

    public static void saveInTimeValues(int inTime) {
        KSSharedPrefsUtil.putInt(KSAppPreferenceConstants.IN_TIME_VALUE, inTime);
    }

    public static int getInTimeValues() {
        return KSSharedPrefsUtil.getInt(KSAppPreferenceConstants.IN_TIME_VALUE, 480);
    }

    public static void saveOutTimeValues(int outTime) {
        KSSharedPrefsUtil.putInt(KSAppPreferenceConstants.OUT_TIME_VALUE, outTime);
    }

    public static int getOutTimeValues() {
        return KSSharedPrefsUtil.getInt(KSAppPreferenceConstants.OUT_TIME_VALUE, 1020);
    }

    public static void saveWorkingDays(int workingDays) {
        KSSharedPrefsUtil.putInt(KSAppPreferenceConstants.WORKING_DAYS, workingDays);
    }

    public static int getWorkingDays() {
        return KSSharedPrefsUtil.getInt(KSAppPreferenceConstants.WORKING_DAYS, 0x1F);
    }

    /**
     * The bit field of a list of KSWorkingDays flags.
     */
    public static int getWorkingDays(List<Integer> workingDaysList) {
        int workingDays = 0;
        for (Integer day : workingDaysList) {
            if (day != null) {
                workingDays |= day;
            }
        }
        return workingDays;
    }

    /**
     * The KSWorkingDays flags set in a bit field, Monday first.
     */
    public static List<Integer> getWorkingDaysList(int workingDays) {
        List<Integer> days = new ArrayList<>();
        for (int flag = DallanexConstants.KSWorkingDays.MONDAY; flag <= DallanexConstants.KSWorkingDays.SUNDAY; flag <<= 1) {
            if ((workingDays & flag) != 0) {
                days.add(flag);
            }
        }
        return days;
    }

    public static int getOfficeStartTime(int hours, int minutes) {
        return hours * 60 + minutes;
    }

    public static int getOfficeEndTime(int hours, int minutes) {
        return hours * 60 + minutes;
    }

    public static int getOfficeStartHours(int officeStartTime) {
        return officeStartTime / 60;
    }

    public static int getOfficeStartMinutes(int officeStartTime) {
        return officeStartTime % 60;
    }

    public static int getOfficeEndHours(int officeEndTime) {
        return officeEndTime / 60;
    }

    public static int getOfficeEndMinutes(int officeEndTime) {
        return officeEndTime % 60;
    }

    /**
     * Neither the office times nor their hours and minutes were given.
     */
    public static boolean isOfficeHoursTimeDataNotInitialized(KSAdvanceSettingModel settings) {
        boolean timesMissing = settings.getOfficeStartTime() == -2 || settings.getOfficeEndTime() == -2;
        boolean partsMissing = settings.getOfficeStartHours() < 0 || settings.getOfficeStartMinutes() < 0
                || settings.getOfficeEndHours() < 0 || settings.getOfficeEndMinutes() < 0;
        return timesMissing && partsMissing;
    }

    /**
     * Neither the working days bit field nor a day list was given.
     */
    public static boolean isWorkingDaysDataNotInitialized(KSAdvanceSettingModel settings) {
        return settings.getWorkingDays() == -1
                && (settings.getWorkingDaysList() == null || settings.getWorkingDaysList().isEmpty());
    }

    /**
     * Office hours are valid when the start lies before the end within one day, taken from the
     * times or, where those are -2, from the hours and minutes.
     */
    public static boolean isValidOfficeHoursTime(KSAdvanceSettingModel settings) {
        int start = settings.getOfficeStartTime();
        int end = settings.getOfficeEndTime();
        if (start == -2 || end == -2) {
            if (!isValidClockTime(settings.getOfficeStartHours(), settings.getOfficeStartMinutes())
                    || !isValidClockTime(settings.getOfficeEndHours(), settings.getOfficeEndMinutes())) {
                return false;
            }
            start = getOfficeStartTime(settings.getOfficeStartHours(), settings.getOfficeStartMinutes());
            end = getOfficeEndTime(settings.getOfficeEndHours(), settings.getOfficeEndMinutes());
        }
        return start >= 0 && end <= 24 * 60 && start < end;
    }

    private static boolean isValidClockTime(int hours, int minutes) {
        return hours >= 0 && hours < 24 && minutes >= 0 && minutes < 60;
    }

    /**
     * Valid when at least one day is set and nothing outside the week, in the bit field or, where
     * that is -1, in the day list.
     */
    public static boolean isValidWorkingDays(KSAdvanceSettingModel settings) {
        int workingDays = settings.getWorkingDays();
        if (workingDays == -1) {
            List<Integer> days = settings.getWorkingDaysList();
            if (days == null || days.isEmpty()) {
                return false;
            }
            for (Integer day : days) {
                if (day == null || Integer.bitCount(day) != 1 || (day & ~ALL_DAYS) != 0) {
                    return false;
                }
            }
            return true;
        }
        return workingDays > 0 && (workingDays & ~ALL_DAYS) == 0;
    }

    /**
     * Whether today is one of the saved working days.
     */
    public static boolean isWorkingDay() {
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        return (getWorkingDays() & DAY_FLAGS[today]) != 0;
    }

    /**
     * Whether now lies on a working day between the saved office start and end.
     */
    public static boolean isCurrentTimeIsWorkingHours() {
        Calendar now = Calendar.getInstance();
        int minutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        return isWorkingDay() && minutes >= getInTimeValues() && minutes < getOutTimeValues();
    }

    /**
     * The company (inst) ids whose readers allow hands-free, stored as a comma-separated list.
     */
    public static List<Integer> getHandsFreeEnableInstIdList() {
        List<Integer> instIds = new ArrayList<>();
        String stored = KSAppPreference.getHandsFreeEnableInstIdList();
        if (!TextUtils.isEmpty(stored)) {
            for (String part : stored.replace("[", "").replace("]", "").split(",")) {
                String id = part.trim();
                if (!id.isEmpty()) {
                    try {
                        instIds.add(Integer.parseInt(id));
                    } catch (NumberFormatException ignored) {
                        // not an id
                    }
                }
            }
        }
        return instIds;
    }

    public static void savePreferenceDirtyState(boolean isDirty) {
        KSSharedPrefsUtil.putBoolean(KSAppPreferenceConstants.IS_PREFERENCE_DIRTY_STATE, isDirty);
    }

    public static boolean getPreferenceDirtyState() {
        return KSSharedPrefsUtil.getBoolean(KSAppPreferenceConstants.IS_PREFERENCE_DIRTY_STATE, false);
    }

    public static void clearPreferenceDirtyState() {
        savePreferenceDirtyState(false);
    }

    /**
     * The preferences as saved on this device.
     */
    public static KSUserPreferenceModel getAppPreferences() {
        KSUserPreferenceModel model = new KSUserPreferenceModel();
        model.setSoundEnable(getSoundEnabled());
        model.setVibrateEnable(getVibrateEnabled());
        model.setUnlockDoorDistance(getUnlockDoorDistance());
        model.setModeOfOperation(getModeOfOperation());
        model.setOfficeStartTime(getInTimeValues());
        model.setOfficeEndTime(getOutTimeValues());
        model.setWorkingDays(getWorkingDays());
        model.setEnterpriseModeOfOperation(KSAppPreference.getEnterpriseModeOfOperation());
        processUserPreferenceModel(model);
        return model;
    }

    /**
     * Fetches the preferences from the server, saves them and hands them to the callback.
     */
    public static void getAppPreferences(KSServiceCallback callback) {
        new KSGetAppPreferenceApi(callback, true).execute();
    }

    /**
     * Sends the preferences to the server.
     */
    public static void updateAppPreferences(KSUserPreferenceModel model, KSServiceCallback callback) {
        new KSUpdatePreferenceAPI(model, callback).execute();
    }

    /**
     * Fills the model's derived fields from its office times, working days and the enterprise mode.
     */
    public static void processUserPreferenceModel(KSUserPreferenceModel model) {
        if (model == null) {
            return;
        }
        model.setOfficeStartHours(getOfficeStartHours(model.getOfficeStartTime()));
        model.setOfficeStartMinutes(getOfficeStartMinutes(model.getOfficeStartTime()));
        model.setOfficeEndHours(getOfficeEndHours(model.getOfficeEndTime()));
        model.setOfficeEndMinutes(getOfficeEndMinutes(model.getOfficeEndTime()));
        model.setWorkingDaysList(getWorkingDaysList(model.getWorkingDays()));
        model.setAvailableModeOfOperations(getAvailableModeOfOperationForEnterprise());
    }
}
