/*
 * Handles push payloads and FCM token updates for the SDK. processReceivedMessage parses the
 * payload as JSON and requires a "default" key. It then maps the payload with Gson to
 * KSNotificationData and, depending on badge and sound, sends an app-awake call, shows a
 * Bluetooth-on notification and may queue a readers data refresh at most once per calendar day.
 * processToken stores each new token and, for a registered user with a PIN set, sends a changed
 * token to the server. Parsing failures are logged and the payload is dropped.
 */
package com.dallanex.kastlesdk.pushnotification;

import android.content.Intent;

import com.google.gson.Gson;
import com.dallanex.kastlesdk.KSPushNotificationInteractor;
import com.dallanex.kastlesdk.DallanexManager;
import com.dallanex.kastlesdk.R;
import com.dallanex.kastlesdk.ble.util.KSBLEUtil;
import com.dallanex.kastlesdk.logging.KSLogger;
import com.dallanex.kastlesdk.services.api.KSUpdateReadersDataService;
import com.dallanex.kastlesdk.services.api.common.KSServiceCallback;
import com.dallanex.kastlesdk.services.api.model.KSError;
import com.dallanex.kastlesdk.services.api.model.KSServiceResponse;
import com.dallanex.kastlesdk.services.api.model.request.KSNotificationData;
import com.dallanex.kastlesdk.storage.preference.KSAppPreference;
import com.dallanex.kastlesdk.ble.util.constant.KSBLEConstants;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONObject;

public class KSPushNotificationImplementor implements KSPushNotificationInteractor {

    private static final String logTag = KSPushNotificationImplementor.class.getCanonicalName();

    @Override
    public void processReceivedMessage(String message){
        KSNotificationData notificationData;
        int badge;
        String alert, title, sound;

        KSLogger.i(null, logTag, message);

        try {
            JSONObject jsonObject = new JSONObject(message);
            // Payloads without a "default" key are discarded before any Gson mapping happens.
            if(!jsonObject.has("default"))
                return;

            Gson gson = new Gson();

            // The whole message string is mapped, not just the "default" value, and a payload
            // without a data section stops here with nothing done.
            notificationData = gson.fromJson(message, KSNotificationData.class);

            KSNotificationData.KSData data = notificationData.getData();
            if(data ==null)
                return;
            badge = data.getBadge();
            sound = data.getSound();
            title = data.getTitle();
            alert = data.getAlert();

            // App-awake is sent for badge 9 whatever the sound, or for badge 1 only when no sound
            // is given; badge 1 with any sound sends nothing.
            if((badge == 1 && sound == null) ||
                    (badge == 9) )
                sendAppAwake();

            // A payload with no sound, arriving while Bluetooth is off, posts a prompt to switch
            // Bluetooth on under the fixed Bluetooth notification id.
            if (sound == null && !KSBLEUtil.isBluetoothEnabled(DallanexManager.getInstance().getAppContext())) {
                KSBLEUtil.showBleNotification(DallanexManager.getInstance().getAppContext(), DallanexManager.getInstance().getAppContext()
                        .getString(R.string.notification_action_switch_on_bluetooth), KSBLEConstants.NOTIFICATION_ID_BLUETOOTH_ON);
            }

            // Every payload that reaches this point is passed on, and the method itself decides
            // from the stored refresh time and the badge whether a fetch happens.
            fetchReadersDataIfNewDay(badge);

            KSLogger.i(getClass(), logTag, "processReceivedMessage:" + message);
        } catch (Exception e){
            KSLogger.e(KSPushNotificationImplementor.class, logTag, e.getMessage());
        }
    }

    @Override
    public void processToken(String token){
        String previousFCMToken;
        KSLogger.i(KSPushNotificationImplementor.class, logTag, "processToken:" + token);

        // The stored token is read before it is overwritten, because the comparison below needs
        // the old value.
        previousFCMToken = KSAppPreference.getFCMToken();
        KSAppPreference.setFCMToken(token);

        // The server is updated only for a user with a PIN set and registered whose token is new
        // or changed; a repeated identical token is stored again but sends no request.
        if(KSAppPreference.isPinSet() && KSAppPreference.isRegisterUser() && (previousFCMToken == null || !token.equals(previousFCMToken))) {
            DallanexManager.getInstance().fetchInternalServiceManagerInteractor().updateDeviceId(new KSServiceCallback() {
                @Override
                public void onResponse(KSServiceResponse result) {
                    if (result == null)
                        return;

                    KSError error = result.getError();
                    // Only success is logged; an error result produces no log and no retry.
                    if (error == null) {
                        KSLogger.i(null, logTag, DallanexManager.getInstance().getAppContext().getString(R.string.fcm_token_updated_at_server));
                        KSLogger.i(null, logTag, DallanexManager.getInstance().getAppContext().getString(R.string.fcm_token_updated_in_cache));
                    }
                }
            });
        }
    }

    private void sendAppAwake() {

        // The server result is only logged, so a failed app-awake call has no further effect here.
        DallanexManager.getInstance().fetchInternalServiceManagerInteractor().setAppAwake(new KSServiceCallback() {
            @Override
            public void onResponse(KSServiceResponse result) {
                if (result != null &&
                        result.getError() == null) {
                    KSLogger.i(null, logTag, "AppAwake Called");
                }

            }
        });

    }

    private void fetchReadersDataIfNewDay(int badge) {
        long readersDataRefreshedTime = KSAppPreference.getReadersRefreshTime();
        Calendar calendar = Calendar.getInstance();

        String previousDate, currentDate;

        // The full calendar date is compared, so a refresh on any earlier day leads to a fetch.
        DateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");

        // The calendar is moved to the stored refresh instant so that instant can be formatted in
        // the device's default time zone, the same zone used for today's date.
        calendar.setTimeInMillis(readersDataRefreshedTime);

        previousDate = simpleDateFormat.format(calendar.getTime());
        currentDate = simpleDateFormat.format(Calendar.getInstance().getTime());

        // Differing yyyyMMdd strings mean the last refresh fell on another day; for example, a
        // refresh late the previous evening counts as stale just after midnight.
        if(!previousDate.equals(currentDate)) {
            KSLogger.i(null, logTag, "Previous Date " + previousDate + " Current Date " + currentDate);
            // Only badges 0, 1, 2, 9 and 10 queue a fetch; any other badge on a new day logs the
            // dates but fetches nothing.
            if(badge == 0 ||
                    badge == 1 ||
                    badge == 2 ||
                    badge == 9 ||
                    badge == 10) {

                // The refresh runs as queued work in KSUpdateReadersDataService, tagged with the
                // "FETCH_READERS_DATA" action.
                Intent intent = new Intent("FETCH_READERS_DATA");
                KSUpdateReadersDataService.enqueue(DallanexManager.getInstance().getAppContext(), intent);
            }
        }
    }
}
