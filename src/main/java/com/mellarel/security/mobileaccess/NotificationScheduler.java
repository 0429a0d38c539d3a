package com.mellarel.security.mobileaccess;

import android.app.PendingIntent;

import rx.Observable;

/**
 * Shows the unlock notification for a reader that needs the user.
 */
interface NotificationScheduler {
    void scheduleUnlockNotification(Reader reader, Runnable1<Boolean> onDeviceUnlockCallback);
}
