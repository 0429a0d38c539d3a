package com.dallanex.kastlesdk.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for system time changes; reschedules the morning alarm job.
 */

public class KSTimeChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // Alarm times were computed from the wall clock, so a time change rebuilds the schedule.
        KSMorningAlarmManager.scheduleMorningAlarmJob();
    }

}
