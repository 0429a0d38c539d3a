/*
 * Each public method puts its values into a new Bundle under fixed keys and hands an event name
 * with it to log. log writes the event to Timber and then passes it to the listener given to
 * setAnalyticsLogListener, if there is one. The four timing events share one helper and one key.
 */
package co.rallaro.sdk.util;

import android.os.Bundle;
import timber.log.Timber;

/**
 * Names and sends the SDK's analytics events to the host app's listener, when one is set.
 */
public class AnalyticsUtil {
    /**
     * Null until setAnalyticsLogListener is called, and passing null clears it; while it is null,
     * events only reach the Timber log.
     */
    private MarketAwareAnalyticsLogListener analyticsLogListener;

    public void setAnalyticsLogListener(MarketAwareAnalyticsLogListener listener) {
        this.analyticsLogListener = listener;
    }

    private void log(String name, Bundle params) {
        Timber.d("analytics %s %s", name, params);
        // Copied to a local so the null check and the call use the same listener, even if the
        // field is replaced in between.
        MarketAwareAnalyticsLogListener listener = analyticsLogListener;
        if (listener != null) {
            listener.onLogEvent(name, params);
        }
    }

    /**
     * Each duration event sends the key duration_ms in milliseconds; for example,
     * logUserUnlock(1500) sends "user_unlock" with duration_ms = 1500.
     */
    private void logDuration(String name, long millis) {
        Bundle params = new Bundle();
        params.putLong("duration_ms", millis);
        log(name, params);
    }

    public void logGattError(String error, String state, String presenceId) {
        Bundle params = new Bundle();
        params.putString("error", error);
        params.putString("state", state);
        params.putString("presence_id", presenceId);
        log("gatt_error", params);
    }

    public void logNetworkError(String url, int code) {
        Bundle params = new Bundle();
        params.putString("url", url);
        params.putInt("code", code);
        log("network_error", params);
    }

    public void logNetPresenceResolve(long millis) {
        logDuration("net_presence_resolve", millis);
    }

    public void logBleConnectedToIdle(long millis) {
        logDuration("ble_connected_to_idle", millis);
    }

    public void logBleConnectedToWrite(long millis) {
        logDuration("ble_connected_to_write", millis);
    }

    public void logUserUnlock(long millis) {
        logDuration("user_unlock", millis);
    }

    public void logPushNotificationReceived(String eventType) {
        Bundle params = new Bundle();
        params.putString("event_type", eventType);
        log("push_notification_received", params);
    }

    public void logSignalEnabled(boolean enabled) {
        Bundle params = new Bundle();
        params.putBoolean("enabled", enabled);
        log("signal_enabled", params);
    }
}
