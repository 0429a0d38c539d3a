/*
 * Initialises the SDK with a full config and registers a listener that records each callback as a
 * string. It then feeds NotificationUtil.processRemoteNotification three data maps. An events
 * entry holds a JSON array whose events are routed by type, and an unknown type reaches no
 * callback. An alert entry becomes a notification, checked through the shadow NotificationManager,
 * only when it has text.
 */
package co.rallaro.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import co.rallaro.sdk.api.ProxyEvent;
import co.rallaro.sdk.services.NotificationInfo;
import co.rallaro.sdk.util.NotificationUtil;
import co.rallaro.sdk.util.ProxyEventListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Push: the SDK's server events reach the host app's listener by type, and an alert is shown as a
 * notification; an alert without text shows nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class ProxyPushTest {
    @Test
    public void eventsReachListenerAndAlertsAreShown() {
        Context context = RuntimeEnvironment.getApplication();
        NotificationInfo info = new NotificationInfo.Builder()
                .setTitle("Access").setText("Ready").setNotificationChannelName("Access")
                .setGeoFenceNotificationId(9001).setForegroundServiceNotificationId(9002)
                .setLauncherActivity(co.rallaro.sdk.ui.AuthActivity.class)
                .setColor(R.color.accent).setSmallIcon(R.drawable.ic_person_black_24dp).build();
        // The SDK is initialised, with notification info, before any payload is processed.
        assertTrue(ProxySDK.init(context, new ProxySDKConfig.Builder().setAppId("com.example.app")
                .setClientId("client-1").setEnv(ProxySDKEnv.STAGING).setDefaultNotificationInfo(info).build()));
        List<String> seen = new ArrayList<>();
        ProxySDK.setProxyEventListener(new ProxyEventListener() {
            @Override public void onAuthRemovedEvent() { seen.add("removed"); }
            @Override public void onAuthRevokeEvent(ProxyEvent event) { seen.add("revoke"); }
            @Override public void onCardUpdate(String cardId) { seen.add("card " + cardId); }
            @Override public void onInvalidateTokens(ProxyEvent event) { seen.add("invalidate " + event.eventTarget); }
            @Override public void onRefreshTokens(ProxyEvent event) { seen.add("refresh " + event.eventTarget); }
        });

        Map<String, String> events = new HashMap<>();
        // Two events: invalidate-tokens, and a type the listener has no method for.
        events.put("events", "[{\"id\":\"e1\",\"type\":\"invalidate-tokens\",\"target\":\"fixture-1\",\"ts\":\"1\"},"
                + "{\"id\":\"e2\",\"type\":\"something-new\",\"target\":\"fixture-2\",\"ts\":\"2\"}]");
        NotificationUtil.processRemoteNotification(events);
        // Only the first event reached the listener, carrying its target; the unknown type was
        // dropped without error.
        assertEquals(List.of("invalidate fixture-1"), seen);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Map<String, String> emptyAlert = new HashMap<>();
        // Title and body are both empty.
        emptyAlert.put("alert", "{\"title\":\"\",\"body\":\"\"}");
        NotificationUtil.processRemoteNotification(emptyAlert);
        // No notification was posted for the empty alert.
        assertEquals(0, shadowOf(manager).size());

        Map<String, String> alert = new HashMap<>();
        alert.put("alert", "{\"title\":\"Door held open\",\"body\":\"The lobby door is open.\"}");
        NotificationUtil.processRemoteNotification(alert);
        boolean shown = false;
        // Any notification with the alert's title passes, whatever other notifications exist and
        // in whatever order.
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            shown |= "Door held open".equals(notification.extras.getString(Notification.EXTRA_TITLE));
        }
        assertTrue(shown);
    }
}
