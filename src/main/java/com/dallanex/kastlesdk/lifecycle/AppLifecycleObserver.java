package com.dallanex.kastlesdk.lifecycle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.dallanex.kastlesdk.ble.KSBLEManager;
import com.dallanex.kastlesdk.logging.KSLogger;

/**
 * This class is being used for manage the app process lifecycle
 */
public class AppLifecycleObserver implements LifecycleObserver {
    /**
     * Registration happens on ON_CREATE and is undone on ON_DESTROY, so the two handlers must stay
     * paired.
     */
    private static final String TAG = AppLifecycleObserver.class.getCanonicalName();

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onAppProcessCreate() {
        KSLogger.i(null, TAG, "App Process Created");

        //register receivers
        KSBLEManager.getInstance().registerReceivers();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onAppProcessDestroy() {
        KSLogger.i(null, TAG, "App Process Destroyed");

        //unregister receivers
        KSBLEManager.getInstance().unregisterReceiver();
    }

    /**
     * Flushes buffered logs when the app leaves the foreground. Up to about 4 KB of messages live
     * only in memory and would be lost if the process is killed in the background.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onMoveToBackground() {
        KSLogger.i(null, TAG, "Application moves into background");

        //save buffered logs on background
        KSLogger.saveLogsAsync();

        //handle ble on screen on off
        KSBLEManager.getInstance().onAppScreenOnOff(false);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onMoveToForeground() {
        KSLogger.i(null, TAG, "Application moves into foreground");

        //handle ble on screen on off
        KSBLEManager.getInstance().onAppScreenOnOff(true);
    }
}
