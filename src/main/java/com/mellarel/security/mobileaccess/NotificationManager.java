package com.mellarel.security.mobileaccess;

import android.app.Notification;
import android.app.NotificationChannel;

/**
 * The system notification calls the SDK uses.
 */
interface NotificationManager {
    boolean areNotificationsEnabled();

    String encodeFirebaseToken(String t);

    boolean isNotificationChannelEnabled(String channelId);
}
