/*
 * Holds the channel ids and PendingIntents for unlock notifications and for the BLE
 * foreground-service notification, plus an optional channel id for push notifications. Every field
 * is final and is set once in the constructor. The getters return the stored references as they
 * are.
 */
package com.mellarel.security.mobileaccess;

import android.app.PendingIntent;

public class NotificationsConfiguration
{
    private final String              mUnlockNotificationChannelId;
    private final PendingIntent       mUnlockNotificationIntent;
    private final String              mBleForegroundServiceNotificationChannelId;
    private final PendingIntent       mBleForegroundServiceNotificationIntent;
    private final String              mPushNotificationsChannelId;

    /**
     * The shorter form leaves the push channel id null. NotificationService.isNotificationsEnabled
     * accepts a null channel id and then checks only the app-wide notification setting.
     */
    public NotificationsConfiguration( String unlockNotificationChannelId, PendingIntent unlockNotificationIntentParam,
                                       String bleForegroundServiceNotificationChannelId, PendingIntent bleForegroundServiceNotificationIntentParam )
    {
        this(unlockNotificationChannelId, unlockNotificationIntentParam, bleForegroundServiceNotificationChannelId, bleForegroundServiceNotificationIntentParam, null);
    }

    public NotificationsConfiguration( String unlockNotificationChannelId, PendingIntent unlockNotificationIntentParam,
                                       String bleForegroundServiceNotificationChannelId, PendingIntent bleForegroundServiceNotificationIntentParam,
                                       String pushNotificationsChannelId )
    {
        mUnlockNotificationChannelId = unlockNotificationChannelId;
        mUnlockNotificationIntent = unlockNotificationIntentParam;
        mBleForegroundServiceNotificationChannelId = bleForegroundServiceNotificationChannelId;
        mBleForegroundServiceNotificationIntent = bleForegroundServiceNotificationIntentParam;
        mPushNotificationsChannelId = pushNotificationsChannelId;
    }

    public String getBleForegroundServiceNotificationChannelId()
    {
        return mBleForegroundServiceNotificationChannelId;
    }

    public PendingIntent getBleForegroundServiceNotificationIntent()
    {
        return mBleForegroundServiceNotificationIntent;
    }

    public String getPushNotificationsChannelId()
    {
        return mPushNotificationsChannelId;
    }

    public String getUnlockNotificationChannelId()
    {
        return mUnlockNotificationChannelId;
    }

    public PendingIntent getUnlockNotificationIntent()
    {
        return mUnlockNotificationIntent;
    }
}
