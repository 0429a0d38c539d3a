/*
 * Owns the lifecycle of the background BLE service from the application context. start both starts
 * the service, if it is not already running, and binds to it. The connection callback then
 * promotes the service to the foreground with the stored notification. stop unbinds and stops the
 * service. If it is called while a bind is still pending, the stop is deferred to
 * onServiceConnected. Trace: start() → stop() before connect sets the flag → onServiceConnected
 * stores the binder, calls startForeground, then stop() unbinds and calls stopSelf.
 */
package com.mellarel.security.mobileaccess;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;

class BleServiceWrapper implements ServiceConnection {
    private final Context mApplicationContext;
    private ForegroundNotification mForegroundNotification;
    /**
     * When non-null, the wrapper is connected; every public method checks it first.
     */
    private BleBackgroundService.BluetoothServiceBinder mBinder;
    /**
     * Guards against issuing a second bindService while the first is still outstanding.
     */
    private boolean mBindInProgress = false;
    // Set by stop() while a bind is pending: the service is stopped once connected, after
    // startForeground, as a service started with startForegroundService requires.
    private boolean mStopWhenConnected = false;

    public BleServiceWrapper(Context applicationContext) {
        mApplicationContext = applicationContext.getApplicationContext();
    }

    /**
     * Matches running services by fully qualified class name. A missing ActivityManager counts as
     * not running.
     */
    private boolean isServiceRunning() {
        ActivityManager manager = (ActivityManager) mApplicationContext.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }

        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (service.service.getClassName().equals(BleBackgroundService.class.getName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // A repeated connection while a binder is already held is ignored.
        mBindInProgress = false;
        if (mBinder != null) {
            return;
        }

        mBinder = (BleBackgroundService.BluetoothServiceBinder)iBinder;
        // On API 26 and above, a service started with startForegroundService must call
        // startForeground. Here that happens only when a notification has already been set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Start foreground
            if (mForegroundNotification != null) {
                BleBackgroundService service = mBinder.getService();
                service.startForeground(mForegroundNotification);
            }
        }
        if (mStopWhenConnected) {
            mStopWhenConnected = false;
            stop();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        mBinder = null;
        mBindInProgress = false;
    }

    /**
     * The notification is kept for the next connection and is also applied right away if the
     * service is already bound.
     */
    public void setForegroundNotification(ForegroundNotification notification) {
        mForegroundNotification = notification;

        if (mBinder != null) {
            BleBackgroundService service = mBinder.getService();
            service.startForeground(notification);
        }
    }

    /**
     * Calling start clears any stop that was deferred, so a start() after stop() during a pending
     * bind keeps the service running.
     */
    public void start() {
        mStopWhenConnected = false;
        if (mBinder != null) {
            return;
        }

        if (!mBindInProgress) {
            // The service is started before binding so that it outlives the unbind. An already
            // running service is not started again.
            if (!isServiceRunning()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    mApplicationContext.startForegroundService(new Intent(mApplicationContext, BleBackgroundService.class));
                } else {
                    mApplicationContext.startService(new Intent(mApplicationContext, BleBackgroundService.class));
                }
            }

            mApplicationContext.bindService(new Intent(mApplicationContext, BleBackgroundService.class), this, Context.BIND_ABOVE_CLIENT);
            mBindInProgress = true;
        }
    }

    public void stop() {
        if (mBinder == null) {
            // The stop is recorded only when a bind is pending. With no bind and no binder, this
            // call does nothing.
            mStopWhenConnected = mBindInProgress;
            return;
        }

        mApplicationContext.unbindService(this);
        BleBackgroundService service = mBinder.getService();
        service.stopSelf();
        mBinder = null;
    }
}
