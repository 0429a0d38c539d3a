package com.dallanex.kastlesdk.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dallanex.kastlesdk.ble.KSBLEManager;
import com.dallanex.kastlesdk.logging.KSLogger;
import com.dallanex.kastlesdk.storage.preference.KSAppPreference;
import com.dallanex.kastlesdk.storage.preference.KSUserPreferenceUtil;

import java.util.HashSet;
import java.util.Set;

/**
 * Handles the start_alarm and stop_alarm broadcasts scheduled by KSMorningAlarmManager.
 */
public class KSMorningAlarmReceiver extends BroadcastReceiver {

    private static final String logTag = KSMorningAlarmReceiver.class.getCanonicalName();
    private KSMorningAlarmPresenter presenter;
    private Context context;

    /**
     * The start alarm is ignored on days that are not working days, even though it was scheduled
     * for that day.
     */
    private void handleStartAlarm() {
        // start alarm received
        // start scanning if it's a working day
        if (presenter.isWorkingDay()) {
            KSLogger.i(null, logTag, "Office Start Alarm: Starting BLE Service");
            KSBLEManager.getInstance().startBLEService(2, true);
        }
    }

    private void handleStopAlarm() {
        // stop alarm received
        if (this.presenter.isWorkingDay()) {
            // When the user is still on premises, BLE keeps running and the stop check is repeated
            // about an hour later.
            if (this.presenter.isInOfficePremises()) {
                // User is inside office premises, schedule next stop alarm for the next hour
                KSLogger.i(null, logTag, "Office End Alarm : Rescheduling Alarm for next hour to stop BLE Service");
                Intent intent = new Intent(this.context, KSMorningAlarmReceiver.class);
                intent.setAction("stop_alarm");

                KSMorningAlarmManager morningAlarmManager = new KSMorningAlarmManager();
                // The new id is saved so cancelMorningAlarms can find and cancel this follow-up
                // alarm.
                int pendingIntentId = morningAlarmManager.scheduleAlarmAt(this.presenter.getNextHourMillis(), 200000000, "stop_alarm");

                Set<String> listOfAlarmIds = new HashSet<String>();
                listOfAlarmIds.add(pendingIntentId + "");

                // Save alarmIds to preference
                KSAppPreference.saveOrUpdateMorningAlarmIds(listOfAlarmIds);
            } else {
                // If user is not inside office premises stop BLE service
                KSLogger.i(null, logTag, "Office End Alarm : Stopping BLE Service as user is not in office premises");
                KSBLEManager.getInstance().stopBLEService();
            }
        }
    }

    /**
     * The fired id is removed before the early returns, so a handled or skipped alarm no longer
     * stays in the saved set.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        KSLogger.d(null, logTag, "onReceive alarm event");

        // Get pending intent id.
        int pendingIntentId = intent.getIntExtra("alarm_pending_intent_id", 0);

        // 0 is the default when the extra is absent, so there is no id to remove.
        if (pendingIntentId != 0) {
            KSAppPreference.removeMorningAlarmId("" + pendingIntentId);
        }

        this.context = context;

        // In foreground access mode, alarms neither start nor stop BLE and do not refresh readers
        // data.
        if (KSUserPreferenceUtil.isForegroundAccessMode())
            return;

        // User has to be registered and PIN set
        boolean isUserRegister = KSAppPreference.isRegisterUser();
        boolean isPinSet = KSAppPreference.isPinSet();

        // Same rule as scheduling: both registration and a set PIN are required.
        if (!isUserRegister || !isPinSet) return;

        // BLE Service is force stopped then it doesn't perform start_alarm, stop_alarm operations
        if (KSAppPreference.isBLEServiceForceStoped()) return;


        // Created before the handlers run because both use it. It is never created on the
        // early-return paths.
        presenter = new KSMorningAlarmPresenter();

        presenter.refreshReadersDataIfStale();

        // Actions other than the two handled here are ignored after the refresh check.
        switch (intent.getAction()) {
            case "start_alarm":
                handleStartAlarm();
                break;
            case "stop_alarm":
                handleStopAlarm();
                break;
        }
    }
}
