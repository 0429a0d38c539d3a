package com.dallanex.kastlesdk.alarm;

import android.content.Intent;

import com.dallanex.kastlesdk.DallanexManager;
import com.dallanex.kastlesdk.ble.model.KSBLEServiceDataModel;
import com.dallanex.kastlesdk.ble.util.KSBLEUtil;
import com.dallanex.kastlesdk.logging.KSLogger;
import com.dallanex.kastlesdk.services.api.KSUpdateReadersDataService;
import com.dallanex.kastlesdk.storage.preference.KSAppPreference;
import com.dallanex.kastlesdk.storage.preference.KSUserPreferenceUtil;

import java.util.Calendar;

/**
 * Helpers for the alarm receiver: the next-hour time, the premises check, the working-day check
 * and the stale readers refresh.
 */
class KSMorningAlarmPresenter {
    private static final String logTag = KSMorningAlarmPresenter.class.getName();

    /**
     * Moves the time forward one hour and zeroes the seconds. Minutes and milliseconds are kept,
     * so 14:37:22 becomes 15:37:00.
     */
    long getNextHourMillis() {
        Calendar currentTime = Calendar.getInstance();
        int currentHour = currentTime.get(Calendar.HOUR_OF_DAY);
        int nextHour = currentHour + 1;
        // At hour 23 this sets 24. A lenient Calendar, the default, rolls that to 00 on the next
        // day.
        currentTime.set(Calendar.HOUR_OF_DAY, nextHour);
        currentTime.set(Calendar.SECOND, 0);
        return currentTime.getTimeInMillis();
    }

    // Get current time
    // Get last Bluetooth scan time
    // If last scan time is with 1 hr of current time, then consider user is inside premises and return true

    boolean isInOfficePremises() {
        Calendar calendar = Calendar.getInstance();
        long currentTime = calendar.getTimeInMillis();

        long lastScanForReadersTime = KSBLEServiceDataModel.getInstance().getLastReaderScanTime();
        // 3600000 ms is one hour, so a reader scan in the last hour counts as being on premises.
        long requiredTime = lastScanForReadersTime + 3600000L;

        // The boundary counts: a scan exactly one hour ago still returns true.
        return requiredTime >= currentTime;
    }

    boolean isWorkingDay() {
        return KSUserPreferenceUtil.isWorkingDay();
    }

    void refreshReadersDataIfStale() {
        long timeAtPreviousRefresh = KSAppPreference.getReadersRefreshTime();

        // Refresh when the last refresh is older than 7 days
        if (KSBLEUtil.isReadersRefreshDue(timeAtPreviousRefresh, 604800000L)) {
            // 604800000 ms is seven days. The refresh is queued only when isReadersRefreshDue
            // reports that interval has passed.
            KSLogger.i(null, logTag, "Morning alarm: Readers data refresh");
            // Fetch and update readers data
            Intent intent = new Intent("FETCH_READERS_DATA");
            KSUpdateReadersDataService.enqueue(DallanexManager.getInstance().getAppContext(), intent);
        }
    }
}
