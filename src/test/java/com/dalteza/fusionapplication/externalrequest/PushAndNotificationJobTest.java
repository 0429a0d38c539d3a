/*
 * Exercises AppFirebaseMessagingService, NotificationBadgeManager and NotificationActivity under
 * Robolectric. A push is delivered as a service start command, and the shown notification and
 * badge count are read back. Its delete intent then clears the badge, and a refreshed token is
 * looked for in the backend session. AppStart supplies the home screen, the backend and polling
 * with timeouts. Each push is built by the push helper as string extras, the form RemoteMessage
 * reads its data from.
 */
package com.dalteza.fusionapplication.externalrequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.aberdeenstandard.bcnfira.AppStart;
import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.common.MainActivity;
import com.dalteza.fusionapplication.feature.noticeboard.FragmentNoticeBoard;
import com.dalteza.fusionapplication.utility.UiUtils;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import backend.Session;

/**
 * A push message becomes a notification counted on its menu badge until it is swiped away,
 * and a new push token is sent to the backend. Tapping a notification opens its screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PushAndNotificationJobTest {

    @Test
    public void aPushIsShownAndCountedUntilDismissedAndANewTokenIsSent() throws Exception {
        // Opens the home screen first; the session cache it leaves is what identifies this phone's
        // session at the end.
        AppStart.home();
        Application app = RuntimeEnvironment.getApplication();
        // The messaging client hands the push to the service in its start intent's extras.
        Intent delivery = new Intent(app, AppFirebaseMessagingService.class).putExtras(push("104", "Fire drill", "At 11:00 in the lobby"));
        // startCommand(0, 1) passes the delivery intent to onStartCommand. get() keeps the service
        // instance so onNewToken can be called later.
        AppFirebaseMessagingService service = Robolectric.buildService(AppFirebaseMessagingService.class, delivery)
                .create().startCommand(0, 1).get();

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Fire drill", shadowOf(shown.get(0)).getContentTitle().toString());
        NotificationBadgeManager badges = NotificationBadgeManager.getInstance(app);
        // A push with typeId 104 and showBadge true is expected to add exactly one to the
        // noticeboard badge.
        assertEquals(Integer.valueOf(1), badges.getBadgeCounts().get("noticeboard"));

        // Sending the delete intent acts as the user swiping the notification away. The badge
        // entry is then expected to be removed rather than set to zero, so the wait checks for
        // null.
        shown.get(0).deleteIntent.send();
        assertTrue(AppStart.waitFor(() -> badges.getBadgeCounts().get("noticeboard") == null, 3000));

        service.onNewToken("fcm-token-after-refresh");
        // The session is looked up by the app's cached session token, so it is the one home()
        // created. The wait polls because the token reaches the backend asynchronously.
        Session session = AppStart.backend().state().sessionFor(UiUtils.getSessionCache(app).getToken());
        assertTrue(AppStart.waitFor(() -> "fcm-token-after-refresh".equals(session.firebaseToken()), 5000));
    }

    /** A push that comes before the phone is registered to a building is shown all the same. */
    @Test
    public void aPushBeforeRegistrationIsShown() {
        // No home() here, so nothing is registered when the push arrives.
        Application app = RuntimeEnvironment.getApplication();
        Intent delivery = new Intent(app, AppFirebaseMessagingService.class).putExtras(push("104", "Fire drill", "At 11:00"));
        Robolectric.buildService(AppFirebaseMessagingService.class, delivery).create().startCommand(0, 1);
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals("Fire drill", shadowOf(shown.get(0)).getContentTitle().toString());
    }

    @Test
    public void aTappedNotificationOpensItsScreen() {
        AppStart.home();
        Application app = RuntimeEnvironment.getApplication();
        // toMap passes the bundle through RemoteMessage to get the same data map a received
        // message would carry.
        Intent tap = NotificationActivity.getIntent(app, toMap(push("104", "Fire drill", "At 11:00")));

        Activity opened = AppStart.follow(AppStart.start(tap));

        // The activity that follow returns must be MainActivity, not the notification activity
        // that was started.
        assertTrue(String.valueOf(opened), opened instanceof MainActivity);
        Fragment[] screen = new Fragment[1];
        // The one-element array lets the lambda keep the last lookup. The noticeboard fragment may
        // attach after the activity is up, so this polls.
        assertTrue(AppStart.waitFor(() -> (screen[0] = ((MainActivity) opened).getSupportFragmentManager()
                .findFragmentById(R.id.content)) instanceof FragmentNoticeBoard, 5000));
    }

    private static Bundle push(String typeId, String title, String body) {
        Bundle b = new Bundle();
        b.putString("typeId", typeId);
        b.putString("title", title);
        b.putString("description", body);
        // Push data values are strings, so the flag is sent as "true" rather than a boolean.
        b.putString("showBadge", "true");
        // Setting from gives the bundle a sender, as a delivered message has.
        b.putString("from", "sender-1");
        return b;
    }

    private static java.util.Map<String, String> toMap(Bundle b) {
        return new RemoteMessage(b).getData();
    }
}
