/*
 * Handles geofence broadcasts from Google Play services. onReceive decodes the GeofencingEvent,
 * logs errors, and passes the first triggering geofence's request id (used as a building id) and
 * the triggering location to the enter or exit handler. On enter, the code may queue a
 * readers-data refresh and may start the BLE service. It then records an entry event unless the
 * in-geofence flag is set and the stored entry time is under ten minutes old. On exit, it clears
 * that flag, stamps an exit time and records an exit event through KSGeofenceUtil, which shares
 * these KSAppPreference flags and timestamps.
 */
package com.dallanex.kastlesdk.geofence;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.text.TextUtils;

import com.dallanex.kastlesdk.ble.KSBLEManager;
import com.dallanex.kastlesdk.ble.util.KSBLEUtil;
import com.dallanex.kastlesdk.logging.KSLogger;
import com.dallanex.kastlesdk.services.api.KSUpdateReadersDataService;
import com.dallanex.kastlesdk.storage.preference.KSAppPreference;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofenceStatusCodes;
import com.google.android.gms.location.GeofencingEvent;

import java.util.Calendar;
import java.util.List;

public class KSGeofenceTransitionReceiver extends BroadcastReceiver {

    private static final String TAG = KSGeofenceTransitionReceiver.class.getName();
    /**
     * Set on each onReceive so onGeofenceEnter can enqueue the refresh service; it stays null
     * until the first broadcast, so calling the handlers directly before that passes a null
     * context.
     */
    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        KSLogger.i(null, TAG, "Geofence event trigger");
        this.context = context;

        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);

        // A null event means there is nothing to process, so the broadcast is ignored.
        if (geofencingEvent == null) {
            return;
        }
        if (geofencingEvent.hasError()) {
            KSLogger.e(null, TAG, GeofenceStatusCodes.getStatusCodeString(geofencingEvent.getErrorCode()));
        } else {
            int transition = geofencingEvent.getGeofenceTransition();

            List<Geofence> triggeringGeofences = geofencingEvent.getTriggeringGeofences();
            // Only the first triggering geofence is acted on; if several fire together, the rest
            // appear only in the log line.
            if (triggeringGeofences != null && triggeringGeofences.size() > 0) {
                KSLogger.i(null, TAG, "TRANSITION =" + transition + " ids = " + triggeringGeofences.toString());

                // 1 and 2 match Geofence.GEOFENCE_TRANSITION_ENTER and GEOFENCE_TRANSITION_EXIT;
                // any other value, such as dwell, is only logged as an error.
                if (transition == 1) {
                    KSLogger.i(null, TAG, "Geofence enter event");
                    onGeofenceEnter(triggeringGeofences.get(0).getRequestId(), geofencingEvent.getTriggeringLocation());
                } else if (transition == 2) {
                    KSLogger.i(null, TAG, "Geofence exit event");
                    onGeofenceExit(triggeringGeofences.get(0).getRequestId(), geofencingEvent.getTriggeringLocation());
                } else {
                    KSLogger.e(null, TAG, "Transition:" + transition);
                }
            }
        }
    }

    public void onGeofenceEnter(String buildingId, Location geofenceCenter) {
        // refresh readers data when it is older than a week
        if (KSBLEUtil.isReadersRefreshDue(KSAppPreference.getReadersRefreshTime(), 604800000L)) {
            KSLogger.i(null, TAG, "Geofence: Readers data refresh");
            // The threshold of 604800000 ms is 7 × 24 × 60 × 60 × 1000.
            Intent aIntent = new Intent("FETCH_READERS_DATA");
            KSUpdateReadersDataService.enqueue(context, aIntent);
        }

        boolean isEnterpriseResidential = KSAppPreference.isEnterpriseTypeResidential();
        if (!isEnterpriseResidential || (isEnterpriseResidential && KSAppPreference.isHandfreeSupportedForResidential())) {
            // start the BLE service unless residential without hands-free support
            KSBLEManager.getInstance().startBLEService(2, true);
        }

        // Entry time is stored as the API response time plus five minutes, so this ten-minute
        // check records a repeat entry only about fifteen minutes after that response. For
        // example, a response at 12:00 stores 12:05, and re-entries before 12:15 are skipped.
        if (KSAppPreference.isAleradyInGeofence()) {
            long systemCurrentTime = Calendar.getInstance().getTimeInMillis();
            if ((systemCurrentTime - KSAppPreference.getGeofenceEntryTime()) >= (10 * 60 * 1000)
                    && !TextUtils.isEmpty(buildingId)) {
                KSGeofenceUtil.recordGeofenceEvent(buildingId, geofenceCenter, 52);
            }
        } else if (!TextUtils.isEmpty(buildingId)) {
            KSGeofenceUtil.recordGeofenceEvent(buildingId, geofenceCenter, 52);
        }
    }

    public void onGeofenceExit(String buildingId, Location geofenceCenter) {
        long systemCurrentTime = Calendar.getInstance().getTimeInMillis();

        // Clearing the flag makes the next enter record immediately, without the ten-minute gap;
        // the exit time is stamped 300000 ms (five minutes) ahead of now.
        KSAppPreference.setAlreadyInGeoFence(false);
        KSAppPreference.setGeofenceExitTime(systemCurrentTime + 300000L);

        if (!TextUtils.isEmpty(buildingId)) {
            KSGeofenceUtil.recordGeofenceEvent(buildingId, geofenceCenter, 44);
        }
    }

}
