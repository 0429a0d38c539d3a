/*
 * Schedules exact wake-up alarms that fire KSMorningAlarmReceiver around office start and end
 * times for three consecutive days, and stores their pending-intent ids in KSAppPreference so they
 * can be cancelled later. scheduleMorningAlarmJob and rescheduleTimer are the entry points, and
 * both only cancel alarms when the enterprise type is residential. Each scheduling pass first
 * cancels the saved ids, then builds new ids from an action prefix plus the alarm's date, so
 * cancelMorningAlarms can rebuild matching PendingIntents from the stored strings. All Android
 * access goes through DallanexManager's app context, so no alarm is set until init has stored one.
 */
package com.dallanex.kastlesdk.alarm;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.dallanex.kastlesdk.DallanexManager;
import com.dallanex.kastlesdk.logging.KSLogger;
import com.dallanex.kastlesdk.storage.preference.KSAdvanceSettingModel;
import com.dallanex.kastlesdk.storage.preference.KSAppPreference;
import com.dallanex.kastlesdk.storage.preference.KSUserPreferenceUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

public class KSMorningAlarmManager {

    public static final String logTag = KSMorningAlarmManager.class.getName();

    /**
     * Returns null while DallanexManager has no app context. Callers then skip scheduling or
     * cancelling through AlarmManager.
     */
    private AlarmManager createAlarmManager() {
        AlarmManager alarmManager = null;
        Context context = DallanexManager.getInstance().getAppContext();

        if (null != context) {
            alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        }

        return alarmManager;
    }

    /*
        Schedule a job to process OfficeHour settings, create an event to start/stop the app at
        Office Start/Stop time
     */
    public static void scheduleMorningAlarmJob() {

        if (KSAppPreference.isEnterpriseTypeResidential()) {
            // If the Enterprise Type is residential, cancel morning alarms if any and then return
            new KSMorningAlarmManager().cancelMorningAlarms();
            KSLogger.i(null, logTag, "ScheduleMorningAlarmJob - Enterprise Mode Residential, Skipping Scheduling Alarm");

            return;
        }

        // The residential check runs on the caller's thread, but preference reads and scheduling
        // run on a new thread, so this method returns before any alarm is set.
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean isUserRegister = KSAppPreference.isRegisterUser();
                boolean isPinSet = KSAppPreference.isPinSet();

                // Without a registered user and a set PIN nothing is cancelled or scheduled, so
                // any existing alarms stay as they are.
                if (isUserRegister && isPinSet) {
                    // scheduleOfficeAlarms treats these values as minutes after midnight,
                    // splitting them with /60 and %60.
                    int officeStartTime = KSUserPreferenceUtil.getInTimeValues();
                    int officeEndTime = KSUserPreferenceUtil.getOutTimeValues();

                    KSMorningAlarmManager morningAlarmManager = new KSMorningAlarmManager();

                    KSLogger.d(null, logTag, "scheduleMorningAlarmJob");
                    morningAlarmManager.scheduleOfficeAlarms(officeStartTime, officeEndTime);
                }
            }
        }).start();
    }

    public void rescheduleTimer(KSAdvanceSettingModel model) {
        if (KSAppPreference.isEnterpriseTypeResidential()) {
            // If the Enterprise Type is residential, cancel morning alarms if any and then return
            cancelMorningAlarms();
            KSLogger.i(null, logTag, "RescheduleTimer - Enterprise Mode Residential, Skipping Scheduling Alarm");

            return;
        }

        KSLogger.d(null, logTag, "rescheduleTimer");

        // Mode 4 clears every alarm and the saved ids without scheduling new ones.
        if (model.getModeOfOperation() == 4) {
            // Cancel all morning alarms
            cancelMorningAlarms();
        } else {
            // Fetch existing new settings params
            int payloadWorkingDays = KSUserPreferenceUtil.getWorkingDays();
            // The saved working days only take part in change detection here; scheduleOfficeAlarms
            // receives just the start and end times from the model.
            int payloadOfficeStartTime = KSUserPreferenceUtil.getInTimeValues();
            int payloadOfficeEndTime = KSUserPreferenceUtil.getOutTimeValues();

            //Fetch new settings params
            int toggles = model.getWorkingDays();
            int officeStartTime = model.getOfficeStartTime();
            int officeEndTime = model.getOfficeEndTime();

            // If new settings are different from existing, then re-schedule alarms
            boolean valueChanged = false;

            if (payloadWorkingDays != toggles)
                valueChanged = true;

            if (payloadOfficeStartTime != officeStartTime)
                valueChanged = true;

            if (payloadOfficeEndTime != officeEndTime)
                valueChanged = true;

            // No saved ids means no alarms are set, for example after a mode-4 cancel.
            Set<String> savedAlarmIds = KSAppPreference.getMorningAlarmIds();
            if (null == savedAlarmIds || savedAlarmIds.isEmpty())
                valueChanged = true;

            // If nothing changed and ids are still saved, the existing alarms are left untouched.
            if (valueChanged == true) {
                scheduleOfficeAlarms(officeStartTime, officeEndTime);
            }
        }
    }

    public void cancelMorningAlarms() {
        KSLogger.i(null, logTag, "Cancelling Schedule Morning Alarm.");

        // Get list of existing alarm ids.
        Set<String> listOfAlarmIds = KSAppPreference.getMorningAlarmIds();

        Context context = DallanexManager.getInstance().getAppContext();

        if (null != context && null != listOfAlarmIds && listOfAlarmIds.size() > 0) {
            // Iterate and cancel all existing alarms
            for (String id : listOfAlarmIds) {
                try {
                    // Ids are stored as strings; one that fails to parse is logged and skipped
                    // while the loop goes on cancelling the rest.
                    int alarmId = Integer.parseInt(id);

                    Intent intent = new Intent(context, KSMorningAlarmReceiver.class);
                    // Match the action used when scheduling; stop alarm ids carry the larger prefix
                    intent.setAction(alarmId >= 200000000 ? "stop_alarm" : "start_alarm");

                    // Create pending intent
                    PendingIntent pendingIntent = null;
                    // To cancel, the PendingIntent must match the scheduled one in request code,
                    // component and action; extras are ignored by intent matching, so the missing
                    // id extra doesn't matter. From API 31 the flags include FLAG_MUTABLE, the
                    // same as setExactAlarm uses.
                    if (Build.VERSION.SDK_INT < 31) {
                        pendingIntent = PendingIntent.getBroadcast(context, alarmId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    } else {
                        pendingIntent = PendingIntent.getBroadcast(context, alarmId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                    }

                    // Cancel
                    AlarmManager alarmManager = createAlarmManager();
                    if (alarmManager != null) {
                        alarmManager.cancel(pendingIntent);
                    }
                    // Cancelling the PendingIntent token as well as the alarm keeps a later lookup
                    // from reusing it.
                    pendingIntent.cancel();
                } catch (NumberFormatException e) {
                    KSLogger.exception(null, logTag, e);
                }
            }
        }
        // The stored ids are cleared whether or not any cancel ran, for example when the context
        // was null.
        KSAppPreference.saveOrUpdateMorningAlarmIds(null);
    }

    private void scheduleOfficeAlarms(int officeStartTime, int officeEndTime) {
        // Cancelling first removes alarms from earlier settings, because the new id set below
        // replaces the stored one rather than adding to it.
        cancelMorningAlarms();
        // Factor in start time and end time with allowed margin (in minutes)
        int startTimeWithMargin = officeStartTime - 30;
        int endTimeWithMargin = officeEndTime + 60;

        int officeStartTimeHour = startTimeWithMargin / 60;
        int officeStartTimeMin = startTimeWithMargin % 60;

        int officeEndTimeHour = endTimeWithMargin / 60;
        int officeEndTimeMin = endTimeWithMargin % 60;

        Calendar currentCalendarInstance = Calendar.getInstance(); //in 24 hour hh:mm format
        long currentTime = currentCalendarInstance.getTimeInMillis();

        KSLogger.d(null, logTag, "InTime: " + officeStartTime + " , OutTime: " + officeEndTime + " , currentTime: " + currentTime);
        //Alarm for Start
        currentCalendarInstance.set(Calendar.HOUR_OF_DAY, officeStartTimeHour);
        currentCalendarInstance.set(Calendar.MINUTE, officeStartTimeMin);
        // offTimeMills holds today's padded start instant and onTimeMills today's padded end
        // instant; both are compared with the current time to decide whether today's alarm has
        // already passed.
        long offTimeMills = currentCalendarInstance.getTimeInMillis();

        //Alarm for end
        currentCalendarInstance.set(Calendar.HOUR_OF_DAY, officeEndTimeHour);
        currentCalendarInstance.set(Calendar.MINUTE, officeEndTimeMin);
        long onTimeMills = currentCalendarInstance.getTimeInMillis();

        // Create list of new alarm ids
        Set<String> listOfAlarmIds = new HashSet<String>();
        // Schedule Alarms for next 3 days
        for (int i = 0; i < 3; i++) {
            int startOnDayIndex = i;
            int endOnDayIndex = i;

            if (currentTime > offTimeMills)
                startOnDayIndex = i + 1;

            if (currentTime > onTimeMills) {
                endOnDayIndex = i + 1;
                if (i == 0) {
                    KSLogger.d(null, logTag, "scheduleOfficeAlarms schedule for 1 hr after current time");
                    // Current time is past today's end time, schedule stop alarm for 1 hr from now
                    int alarmPendingIntentId = scheduleAlarmAt(new KSMorningAlarmPresenter().getNextHourMillis(), 200000000, "stop_alarm");
                    listOfAlarmIds.add(alarmPendingIntentId + "");
                }
            }

            // Schedule start and end alarms
            int alarmPendingIntentId = scheduleAlarmOnDay(startOnDayIndex, officeStartTimeHour, officeStartTimeMin, 100000000, "start_alarm");
            // The HashSet drops repeated ids, so alarms that land on the same date with the same
            // prefix are stored once.
            listOfAlarmIds.add(alarmPendingIntentId + "");

            alarmPendingIntentId = scheduleAlarmOnDay(endOnDayIndex, officeEndTimeHour, officeEndTimeMin, 200000000, "stop_alarm");
            listOfAlarmIds.add(alarmPendingIntentId + "");
        }

        // Save alarmIds to preference
        if (listOfAlarmIds.size() > 0)
            KSAppPreference.saveOrUpdateMorningAlarmIds(listOfAlarmIds);
    }

    /**
     * Days are added before hour and minute are set, so Calendar rolls over month and year ends;
     * seconds are zeroed but milliseconds are kept from the current time.
     */
    private int scheduleAlarmOnDay(int dayIndexFromToday, int hour, int minute, int prefixActionType, String action) {
        KSLogger.d(null, logTag, "scheduleAlarm: prefixActionType: " + prefixActionType + " , day: " + dayIndexFromToday + " , scheduled time: " + hour + ":" + minute);
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, dayIndexFromToday);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, minute); //in 24 hour hh:mm format
        long timeInMillis = calendar.getTimeInMillis();

        // The id depends only on prefix and date, so each calendar day holds at most one start and
        // one stop alarm; scheduling again for the same day and action yields the same
        // PendingIntent, and the alarm set with it replaces the earlier one.
        int pendingIntentId = generatePendingIntentId(prefixActionType, timeInMillis);
        setExactAlarm(createAlarmIntent(action), pendingIntentId, timeInMillis);
        return pendingIntentId;
    }

    /**
     * Package-private so KSMorningAlarmReceiver can schedule the hourly follow-up stop alarm with
     * an id that cancelMorningAlarms can also handle.
     */
    int scheduleAlarmAt(long timeInMillis, int prefixActionType, String action) {
        KSLogger.d(null, logTag, "scheduleAlarm: prefixActionType: " + prefixActionType + " , timeInMills: " + timeInMillis + " , currentTime: " + Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + ":" + Calendar.getInstance().get(Calendar.MINUTE));

        int pendingIntentId = generatePendingIntentId(prefixActionType, timeInMillis);
        setExactAlarm(createAlarmIntent(action), pendingIntentId, timeInMillis);
        return pendingIntentId;
    }

    private void setExactAlarm(Intent alarmIntent, int requestCode, long alarmTime) {
        KSLogger.d(null, logTag, "scheduleAlarm: requestCode: " + requestCode + " , alarmTime: " + alarmTime);
        //Create an alarm
        Context context = DallanexManager.getInstance().getAppContext();

        if (null != context) {
            if (null != alarmIntent) {
                // The receiver reads this extra to remove the fired id from the saved set.
                alarmIntent.putExtra("alarm_pending_intent_id", requestCode);
                PendingIntent pendingIntent = null;
                if (Build.VERSION.SDK_INT < 31) {
                    pendingIntent = PendingIntent.getBroadcast(
                            context,
                            requestCode,
                            alarmIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT
                    );
                } else {
                    pendingIntent = PendingIntent.getBroadcast(
                            context,
                            requestCode,
                            alarmIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                }

                AlarmManager alarmManager = createAlarmManager();

                if (alarmManager != null) {
                    // Below API 23 setExact is used; from API 23 setExactAndAllowWhileIdle lets
                    // the alarm fire while the device is idle.
                    if (Build.VERSION.SDK_INT < 23) {
                        alarmManager.setExact(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
                    } else {
                        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
                    }
                }
            }
        }
    }

    @SuppressLint("SimpleDateFormat")
    private int generatePendingIntentId(int preFixJobId, long alarmScheduleTime) {
        KSLogger.d(null, logTag, "generatePendingIntentId: preFixJobId: " + preFixJobId + " , alarmScheduleTime: " + alarmScheduleTime);
        //JobIDs use primitive int data type
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
        String dateStr = simpleDateFormat.format(alarmScheduleTime);

        int datePartOfId = Integer.parseInt(dateStr);
        //PrefixActionType increments of hundred millions : 100000000 / 200000000
        // DatePartOfId is in YYYYMMDD format

        return preFixJobId + datePartOfId;
    }

    private Intent createAlarmIntent(String action) {
        // Returns null when there is no app context; setExactAlarm then sets nothing, though the
        // caller still records the id.
        Intent intent = null;

        Context context = DallanexManager.getInstance().getAppContext();

        if (null != context) {
            intent = new Intent(context, KSMorningAlarmReceiver.class);
            // set a action to create a unique future intent, later used to cancel schedule
            intent.setAction(action);
        }

        return intent;
    }

}
