/*
 * Carries the channel, tap intent, icon, text and color of the background BLE service's ongoing
 * notification as fixed values.
 */
package com.mellarel.security.mobileaccess;

import android.app.PendingIntent;

/**
 * The ongoing notification of the background BLE service.
 */
class ForegroundNotification {
    final String channelId;
    final PendingIntent pendingIntent;
    final int iconId;
    final String body;
    /**
     * An ARGB color packed into one int.
     */
    final int colorArgb;

    ForegroundNotification(String channelId, PendingIntent pendingIntent, int iconId, String body, int colorArgb) {
        this.channelId = channelId;
        this.pendingIntent = pendingIntent;
        this.iconId = iconId;
        this.body = body;
        this.colorArgb = colorArgb;
    }
}
