/*
 * Carries the channel, icon, title, body and PendingIntent needed to display one notification;
 * every value is set once in the constructor and read back through getters.
 */
package com.mellarel.security.mobileaccess;

import android.app.PendingIntent;

/**
 * Holds the details used to display a notification.
 */
class NotificationDetails {

    private final String mNotificationChannel;
    private final String mTitle;
    private final String mBody;
    private final int mIcon;
    private final PendingIntent mNotificationIntent;

    /**
     * Stores each argument as given; the parameter order (channel, icon, title, body, intent)
     * differs from the field declaration order.
     */
    public NotificationDetails(final String notificationChannel,
                               final int icon,
                               final String title,
                               final String body,
                               final PendingIntent notificationIntent) {
        this.mNotificationChannel = notificationChannel;
        this.mIcon = icon;
        this.mTitle = title;
        this.mBody = body;
        this.mNotificationIntent = notificationIntent;
    }

    public String getBody() {
        return mBody;
    }

    public int getIcon() {
        return mIcon;
    }

    public String getNotificationChannel() {
        return mNotificationChannel;
    }

    /**
     * Package-private, unlike the other getters, so only code in this package can read the intent.
     */
    PendingIntent getNotificationIntent() {
        return mNotificationIntent;
    }

    public String getTitle() {
        return mTitle;
    }
}
