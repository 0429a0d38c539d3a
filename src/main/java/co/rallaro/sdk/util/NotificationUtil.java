/*
 * Handles incoming push payloads and builds and posts the SDK's local notifications. Push data
 * arrives either as a Map or as a JSON string. isNotificationForCurrentUser matches the payload's
 * "user" field against the signed-in user, and processRemoteNotification turns its "alert" and
 * "events" entries into calls on the SDK's event utility. The show methods decide whether to post
 * using a stored timestamp for the geofence notice, a saved flag for the express-mode notice and a
 * debug setting for experience notices. The builders they call share the small icon, color and
 * launcher activity taken from the default NotificationInfo.
 */
package co.rallaro.sdk.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import co.rallaro.sdk.ProxySDK;
import co.rallaro.sdk.R;
import co.rallaro.sdk.api.ProxyAlert;
import co.rallaro.sdk.api.PushNotification;
import co.rallaro.sdk.services.NotificationInfo;
import co.rallaro.sdk.services.ProxyOperation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import net.grandcentrix.tray.AppPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class NotificationUtil {

    /**
     * Fixed ids: 1234 is exposed publicly, and 1235 is reused so a repeated express-mode notice
     * replaces the earlier one.
     */
    public static int BASIC_NOTIFICATION_ID = 1234;
    private static int EXPRESS_MODE_NOTIFICATION_ID = 1235;
    /**
     * Counter for experience notices. It is incremented before each use, so the first notice gets
     * 10001 and each later call a new id, letting notices stack instead of replacing one another.
     * It lives only in memory and starts again at 10000 with each process.
     */
    private static int NOTIFICATION_ID = 10000;

    /**
     * JSON keys read from push payloads; "ts" and "target" supply each event's timestamp and
     * object id.
     */
    private static final String KEY_EVENT_ID = "id";
    private static final String KEY_EVENTS = "events";
    private static final String KEY_BODY = "body";
    private static final String KEY_EVENT_TYPE = "type";
    private static final String KEY_EVENT_TIMESTAMP = "ts";
    private static final String KEY_ALERT = "alert";
    private static final String KEY_TITLE = "title";
    private static final String KEY_TARGET = "target";
    private static final String KEY_USER = "user";
    private static final String KEY_CLIENT = "client";

    /**
     * Boolean extra set to true on every launcher intent built here, so the opened activity can
     * tell it was launched from a notification.
     */
    public static String INTENT_EXTRA_LAUNCHED_FROM_NOTIFICATION = "co.rallaro.sdk.intent.extras.launched_from_notification";

    /**
     * Preference key holding the epoch milliseconds when the geofence notice was last shown; 0
     * means it was never shown.
     */
    protected static final String GEO_FENCE_NOTIFICATION_TIMESTAMP = "GEO_FENCE_NOTIFICATION_TIMESTAMP";

    /**
     * Returns true only when the payload's "user" value equals the current userId, ignoring case;
     * for example "ABC" against "abc" gives true. Null, empty or unparsable input, a Map without a
     * "user" key, or a missing user field all give false.
     */
    public static boolean isNotificationForCurrentUser(Object messageData) {
        if (messageData == null) {
            return false;
        }

        String user;
        JSONObject jObject = null;

        if (messageData instanceof Map) {
            Map map = (Map) messageData;
            boolean isClientNotification = map.size() > 0 && map.containsKey(KEY_USER);
            if (isClientNotification) {
                // The whole map is wrapped, so the user key is read from the top level of the
                // payload.
                jObject = new JSONObject(map);
            }
        } else if (messageData instanceof String) {
            String jsonString = (String) messageData;
            if (!jsonString.isEmpty()) {
                try {
                    jObject = new JSONObject(jsonString);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        if (jObject != null) {
            try {
                // getString throws when the key is absent, and the catch then lets the method fall
                // through to false.
                user = jObject.getString(KEY_USER);
                Timber.d("isForCurrentUser is for current user: %s", user.equalsIgnoreCase(ProxySDK.getComponent().userId()));
                return user.equalsIgnoreCase(ProxySDK.getComponent().userId());
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Dispatches alert and event payloads. One payload can hold both, and then both paths run. A
     * parsing failure is logged and drops only the part that failed.
     */
    public static void processRemoteNotification(Object messageData) {
        if (messageData == null) {
            return;
        }

        JSONObject jObjectAlert = null;
        JSONObject jObjectEvents = null;

        if (messageData instanceof Map) {
            Map map = (Map) messageData;
            boolean isProxyAlertMessage = map.containsKey(KEY_ALERT);
            if (isProxyAlertMessage) {
                jObjectAlert = new JSONObject(map);
            }
            boolean isProxyEventsMessage = map.containsKey(KEY_EVENTS);
            if (isProxyEventsMessage) {
                jObjectEvents = new JSONObject(map);
            }
        } else if (messageData instanceof String) {
            String jsonString = (String) messageData;
            if (!jsonString.isEmpty()) {
                try {
                    // The substring test only decides whether to parse. Text that mentions "alert"
                    // without having that key still parses here, then fails at getString below and
                    // is logged.
                    if (jsonString.contains(KEY_ALERT)) {
                        jObjectAlert = new JSONObject(jsonString);
                    }
                    if (jsonString.contains(KEY_EVENTS)) {
                        jObjectEvents = new JSONObject(jsonString);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        if (jObjectAlert != null) {
            Timber.d("onMessageReceived: -- isProxyAlertMessage");
            // Receipt is logged to analytics before parsing, so a malformed alert is still
            // counted.
            ProxySDK.getComponent().answersUtil().logPushNotificationReceived("alert");
            try {
                // The alert value is read as text and parsed again into its own object holding
                // title and body. A missing title or body becomes an empty string through
                // optString.
                jObjectAlert = new JSONObject(jObjectAlert.getString(KEY_ALERT));
                String title = jObjectAlert.optString(KEY_TITLE);
                String body = jObjectAlert.optString(KEY_BODY);
                ProxySDK.getComponent().proxyEventUtil().onProxyAlert(new ProxyAlert(title, body));
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }

        if (jObjectEvents != null) {
            Timber.d("onMessageReceived: -- isProxyEventsMessage");
            ProxySDK.getComponent().answersUtil().logPushNotificationReceived("events");
            try {
                // Events arrive as a JSON array held in text. Each element becomes a
                // PushNotification, with empty strings for missing fields. One element that is not
                // an object throws and discards the whole list, so handlePushNotifications is not
                // called.
                JSONArray jEvents = new JSONArray(jObjectEvents.getString(KEY_EVENTS));
                List<PushNotification> pushNotificationList = new ArrayList<>();
                for (int i = 0; i < jEvents.length(); i++) {
                    jObjectEvents = jEvents.getJSONObject(i);
                    String id = jObjectEvents.optString(KEY_EVENT_ID);
                    String type = jObjectEvents.optString(KEY_EVENT_TYPE);
                    String timestamp = jObjectEvents.optString(KEY_EVENT_TIMESTAMP);
                    String objectId = jObjectEvents.optString(KEY_TARGET);
                    pushNotificationList.add(new PushNotification(id, type, objectId, timestamp));
                }
                Timber.d("onMessageReceived: -- isProxyEventsMessage for %d events", pushNotificationList.size());
                ProxySDK.getComponent().proxyEventUtil().handlePushNotifications(pushNotificationList);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only logs and counts a push of the "client" kind; nothing is parsed.
     */
    public static void logRemoteNotificationReceived() {
        Timber.d("onMessageReceived: -- isClientNotification");
        ProxySDK.getComponent().answersUtil().logPushNotificationReceived("client");
    }

    /**
     * Posts the geofence notice, titled with locationString, at most once per 24 hours. For
     * example, if it was last shown at 09:00 yesterday, a call at 08:00 today (23 hours later) is
     * skipped and a call at 10:00 shows it.
     */
    public static void showGeoFenceNotification(Context context, String locationString) {
        AppPreferences preferences = new AppPreferences(context);

        // check whether notification was already displayed within the last 24 hours
        long geoFenceNotificationShown = preferences.getLong(GEO_FENCE_NOTIFICATION_TIMESTAMP, 0);
        long timeSinceLastNotification = System.currentTimeMillis() - geoFenceNotificationShown;
        // A stored 0 always passes, as does any gap over 86,400,000 ms; a gap of exactly one day
        // does not.
        if (geoFenceNotificationShown == 0 || timeSinceLastNotification > TimeUnit.DAYS.toMillis(1)) {

            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            if (nm != null) {
                int geoFenceNotifId = ProxySDK.getDefaultNotificationInfo().getGeoFenceNotificationId();
                // The id comes from the default NotificationInfo, so each new geofence notice
                // replaces the previous one. autoCancel is on and ongoing is off.
                nm.notify(geoFenceNotifId, getServiceNotification(
                        context,
                        locationString,
                        context.getString(R.string.geo_fence_transition_notification_text),
                        true,
                        false));
            }

            // Update the timestamp for when the Geofence notification was last shown
            preferences.put(GEO_FENCE_NOTIFICATION_TIMESTAMP, System.currentTimeMillis());
        } else {
            Timber.d("Notification already displayed during the last 24 hours");
        }
    }

    /**
     * Show notification to encourage use of express mode.
     */
    public static void showExpressModeNotification(@NonNull Context context) {
        // The shown flag is saved only after notify is called, so when the manager is unavailable
        // the notice is tried again on the next call.
        if (isExpressModeNotificationRequired(context)) {
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                String title = context.getString(R.string.express_mode_notification_title);
                String message = context.getString(R.string.express_mode_notification_message);
                notificationManager.notify(EXPRESS_MODE_NOTIFICATION_ID,
                        getAppNotification(context, title, message, true));
                SharedPreferencesUtil.saveExpressModeNotifShown(context, true);
            }
        }
    }


    /* START - Notification creation/show methods */

    /**
     * Returns a notification for general use
     */
    public static Notification getAppNotification(
            @NonNull Context context, @NonNull String title, @NonNull String message, boolean autoCancel) {

        NotificationInfo notificationInfo = ProxySDK.getDefaultNotificationInfo();

        // The intent opens the launcher activity with the notification extra. TaskStackBuilder
        // places that activity's declared parents beneath it, so Back moves up the app's
        // hierarchy.
        Intent notificationIntent = new Intent(context, notificationInfo.getLauncherActivity());
        Bundle extras = new Bundle();
        extras.putBoolean(INTENT_EXTRA_LAUNCHED_FROM_NOTIFICATION, true);
        notificationIntent.putExtras(extras);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(notificationInfo.getLauncherActivity());
        stackBuilder.addNextIntent(notificationIntent);

        // With FLAG_UPDATE_CURRENT, an existing pending intent that matches this one is reused and
        // its extras are replaced, rather than a new one being created.
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        String channelId = ProxySDK.getAlertsChannelId();

        // Posts into the alerts channel and the "alerts" group that getAppSummaryNotification
        // summarizes. The full message also appears in the expanded big-text style.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context, channelId)
                        .setSmallIcon(notificationInfo.getSmallIcon())
                        .setContentTitle(title)
                        .setContentText(message)
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                        .setContentIntent(resultPendingIntent)
                        .setGroup("alerts")
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                        .setColor((ContextCompat.getColor(context, notificationInfo.getColor())));

        if (autoCancel) {
            mBuilder.setAutoCancel(true);
        }
        return mBuilder.build();
    }

    /**
     * Returns the summary notification for the alerts group
     */
    public static Notification getAppSummaryNotification(@NonNull Context context) {
        // Summary for the "alerts" group. GROUP_ALERT_CHILDREN makes only the grouped notices
        // sound or vibrate, not the summary. It has no content intent.
        NotificationInfo notificationInfo = ProxySDK.getDefaultNotificationInfo();

        String channelId = ProxySDK.getAlertsChannelId();

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context, channelId)
                        .setSmallIcon(notificationInfo.getSmallIcon())
                        .setContentTitle(ProxySDK.getAlertsChannelName())
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                        .setGroup("alerts")
                        .setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_CHILDREN)
                        .setGroupSummary(true)
                        .setAutoCancel(true)
                        .setColor((ContextCompat.getColor(context, notificationInfo.getColor())));
        return mBuilder.build();
    }

    /**
     * Returns a notification about the battery
     */
    public static Notification getBatteryNotification(
            @NonNull Context context, @NonNull String title, @NonNull String message, String bigMessage) {
        // The battery notice uses its own channel and high priority, and shows message when
        // collapsed and bigMessage when expanded. Auto-cancel is off, so it stays after being
        // tapped.
        NotificationInfo notificationInfo = ProxySDK.getDefaultNotificationInfo();

        Intent notificationIntent = new Intent(context, notificationInfo.getLauncherActivity());
        Bundle extras = new Bundle();
        extras.putBoolean(INTENT_EXTRA_LAUNCHED_FROM_NOTIFICATION, true);
        notificationIntent.putExtras(extras);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(notificationInfo.getLauncherActivity());
        stackBuilder.addNextIntent(notificationIntent);

        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        String channelId = ProxySDK.getBatteryChannelId();

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context, channelId)
                        .setSmallIcon(notificationInfo.getSmallIcon())
                        .setContentTitle(title)
                        .setContentText(message)
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(bigMessage))
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setContentIntent(resultPendingIntent)
                        .setAutoCancel(false)
                        .setColor((ContextCompat.getColor(context, notificationInfo.getColor())));
        return mBuilder.build();
    }

    public static void showExperienceNotification(String title,
                                                  ProxyOperation.OperationErrorType errorType,
                                                  ProxyOperation.OperationErrorCode errorCode, int code) {
        // Nothing is posted unless the debug notifications setting is on. Its value is cast to
        // boolean, so the setting must hold a Boolean.
        if ((boolean) ProxySDK.getComponent().debugNotificationsSetting().get()) {
            NotificationManager manager = (NotificationManager) ProxySDK.getComponent()
                    .context().getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                // Each call posts under a fresh id from the counter and then reposts the group
                // summary at fixed id 4, so the summary is replaced rather than duplicated. The
                // collapsed text is the error type name, and the expanded text comes from
                // getExperienceMessage.
                manager.notify(++NOTIFICATION_ID, getExperienceNotification(ProxySDK
                        .getComponent().context(), title, errorType.name(),
                        getExperienceMessage(errorType, errorCode, code)));
                manager.notify(4, getExperienceSummaryNotification(ProxySDK
                        .getComponent().context()));
            }
        }
    }

    /**
     * Builds a notice in the "experience" group with no content intent, so tapping it opens
     * nothing.
     */
    private static Notification getExperienceNotification(Context context, String title, String message,
                                                          String bigMessage) {

        NotificationInfo notificationInfo = ProxySDK.getDefaultNotificationInfo();

        String channelId = ProxySDK.getExperienceChannelId();

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context, channelId)
                        .setSmallIcon(notificationInfo.getSmallIcon())
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                        .setGroup("experience")
                        .setContentTitle(title)
                        .setContentText(message)
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(bigMessage))
                        .setColor((ContextCompat.getColor(context, notificationInfo.getColor())));
        return mBuilder.build();
    }

    /**
     * Summary for the "experience" group with a fixed title; as with the alerts summary, only the
     * children alert the user.
     */
    private static Notification getExperienceSummaryNotification(Context context) {
        NotificationInfo notificationInfo = ProxySDK.getDefaultNotificationInfo();

        String channelId = ProxySDK.getExperienceChannelId();

        String title = context.getString(R.string.experience_notification_title);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context, channelId)
                        .setSmallIcon(notificationInfo.getSmallIcon())
                        .setContentTitle(title)
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                        .setGroup("experience")
                        .setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_CHILDREN)
                        .setGroupSummary(true)
                        .setAutoCancel(true)
                        .setColor((ContextCompat.getColor(context, notificationInfo.getColor())));
        return mBuilder.build();
    }

    /**
     * Builds "ErrorType: <type> - <detail>". Five codes get fixed wording, UNKNOWN keeps the
     * default that shows the numeric code, and any other code becomes "Error: " plus its name. For
     * example, UNKNOWN with code 42 yields "ErrorType: <type> - ErrorType: UNKNOWN Code: 42".
     * errorCode must not be null, because switching on a null enum throws.
     */
    private static String getExperienceMessage(ProxyOperation.OperationErrorType errorType,
                                               ProxyOperation.OperationErrorCode errorCode, int code) {
        // Only the UNKNOWN case keeps this value, so the numeric code is shown only then.
        String errorMessage = "ErrorType: UNKNOWN Code: " + code;
        switch (errorCode) {
            case ERROR_WRITING_INVALID_TOKEN: {
                errorMessage = "Error writing invalid token";
                break;
            }
            case ERROR_WRITING_EXPIRED_TOKEN: {
                errorMessage = "Error writing expired token";
                break;
            }
            case ERROR_WRITING_DEVICE_NOT_READY: {
                errorMessage = "Error writing - device not ready";
                break;
            }
            case ERROR_READING_DEVICE_NOT_READY: {
                errorMessage = "Error reading - device not ready";
                break;
            }
            case ERROR_READING_NOT_CONNECTED: {
                errorMessage = "Error reading - device not connected";
                break;
            }
            case UNKNOWN: {
                break;
            }
            default: {
                errorMessage = "Error: " + errorCode.toString();
            }
        }
        return "ErrorType: " + errorType.toString() + " - " + errorMessage;
    }

    public static Notification getServiceNotification(@NonNull Context context, @NonNull String title,
                                                      @NonNull String message, boolean autoCancel, boolean ongoing) {
        // Uses the default NotificationInfo for icon, color, launcher activity and intent action.
        return getServiceNotification(context, title, message, autoCancel, ongoing,
                ProxySDK.getDefaultNotificationInfo());
    }

    public static Notification getServiceNotification(@NonNull Context context, @NonNull String title,
                                                      @NonNull String message, boolean autoCancel, boolean ongoing,
                                                      @NonNull NotificationInfo info) {
        // The action comes from info.intentService(), so this intent differs from the action-less
        // app and battery intents even though all of them target the launcher activity.
        Intent appIntent = new Intent(info.intentService(), null,
                context, info.getLauncherActivity());
        Bundle extras = new Bundle();
        extras.putBoolean(INTENT_EXTRA_LAUNCHED_FROM_NOTIFICATION, true);
        appIntent.putExtras(extras);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(info.getLauncherActivity());
        stackBuilder.addNextIntent(appIntent);

        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        // Service notices post on the channel named by the app id, at minimum priority.
        String channelId = ProxySDK.getAppId();

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context, channelId)
                        .setSmallIcon(info.getSmallIcon())
                        .setContentTitle(title)
                        .setContentText(message)
                        .setPriority(NotificationCompat.PRIORITY_MIN)
                        .setContentIntent(resultPendingIntent)
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(message))
                        .setColor((ContextCompat.getColor(context, info.getColor())));
        if (autoCancel) {
            mBuilder.setAutoCancel(true);
        }
        if (ongoing) {
            // An ongoing notice cannot be swiped away by the user.
            mBuilder.setOngoing(true);
        }
        return mBuilder.build();
    }

    /**
     * Builds a low-priority notice on the app-id channel with no title, text, icon or intent set
     * here.
     */
    public static Notification getBasicNotification(@NonNull Context context) {
        String channelId = ProxySDK.getAppId();

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context, channelId)
                        .setPriority(NotificationCompat.PRIORITY_LOW);
        return mBuilder.build();
    }

    /* END - Notification creation/show methods */

    private static boolean isExpressModeNotificationRequired(@NonNull Context context) {
        // True until the shown flag is saved, which makes the express-mode notice a one-time
        // prompt.
        return !SharedPreferencesUtil.getExpressModeNotifShown(context);
    }

}
