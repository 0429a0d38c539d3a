/*
 * Provides an Android service that can be both started and bound, and keeps itself alive after
 * being killed by returning START_STICKY. In-process clients bind to it, get the service instance
 * through its binder and call startForeground with a ForegroundNotification. On API 26 and above,
 * onDestroy cancels that notification by the same fixed ID.
 */
package com.mellarel.security.mobileaccess;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BleBackgroundService extends Service {

    private static final Logger LOG = LoggerFactory.getLogger(BleBackgroundService.class);

    /**
     * The same ID is used when posting in startForeground and when cancelling in onDestroy, so the
     * two must stay equal.
     */
    private static final int FOREGROUND_NOTIFICATION_ID = 1846124; // Notification ID of the foreground service.

    private final BluetoothServiceBinder mBinder = new BluetoothServiceBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LOG.info("BleBackgroundService created");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LOG.info("BleBackgroundService destroyed");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // (On Oreo and above) Cancel the foreground service notification on stop.
            NotificationManager manager = getSystemService(NotificationManager.class);
            if (manager != null) {
                manager.cancel(FOREGROUND_NOTIFICATION_ID);
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // START_STICKY asks the system to recreate the service after it is killed. The intent may
        // then be null, which is harmless here because the intent is never read.
        return Service.START_STICKY;
    }

    /**
     * Builds an ongoing notification on the caller's channel, adding a tap action only when one is
     * supplied. Calling this again with the same ID replaces the shown notification.
     */
    void startForeground(ForegroundNotification notification) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, notification.channelId)
                .setOngoing(true)
                .setContentText(notification.body)
                .setColor(notification.colorArgb)
                .setSmallIcon(notification.iconId);
        if (notification.pendingIntent != null) {
            builder.setContentIntent(notification.pendingIntent);
        }
        startForeground(FOREGROUND_NOTIFICATION_ID, builder.build());
    }

    /**
     * This is a local binder: getService hands back the service object itself, which only works
     * for clients in the same process.
     */
    class BluetoothServiceBinder extends Binder {
        BleBackgroundService getService() {
            return BleBackgroundService.this;
        }
    }

}
