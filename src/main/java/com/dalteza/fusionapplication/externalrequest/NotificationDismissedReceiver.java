package com.dalteza.fusionapplication.externalrequest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the delete intent of a badged notification (AppFirebaseMessagingService) and drops its
 * id from the badge counts, so a notification swiped away no longer counts on the menu.
 */
public class NotificationDismissedReceiver extends BroadcastReceiver {

    private static final String EXTRA_CATEGORY = "category";
    private static final String EXTRA_NOTIFICATION_ID = "notificationId";

    /** The broadcast intent for one notification: its badge category (may be null) and its id. */
    public static Intent getInstance(Context context, String category, int notificationId) {
        Intent intent = new Intent(context, NotificationDismissedReceiver.class);
        intent.putExtra(EXTRA_CATEGORY, category);
        intent.putExtra(EXTRA_NOTIFICATION_ID, notificationId);
        return intent;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String category = intent.getStringExtra(EXTRA_CATEGORY);
        if (category == null) return;
        int notificationId = intent.getIntExtra(EXTRA_NOTIFICATION_ID, 0);
        NotificationBadgeManager.getInstance(context).removeNotification(category, notificationId);
    }
}
