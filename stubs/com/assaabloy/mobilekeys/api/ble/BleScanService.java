// Stand-in for the Seos-style mobile-keys SDK type of this name (no registry serves it): only the members the app calls.
package com.assaabloy.mobilekeys.api.ble;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;

import app.ble.gatt.MobileKeysBleService;

/**
 * The SDK's public name of its background BLE service; the service itself is
 * app.ble.gatt.MobileKeysBleService, and these are the calls that start and stop it.
 */
public class BleScanService extends MobileKeysBleService {
    public static void startScanning(Context context) {
        context.startService(new Intent(context, BleScanService.class));
    }

    public static void startForegroundScanning(Context context, Notification notification) {
        Intent intent = new Intent(context, BleScanService.class);
        intent.putExtra(MobileKeysBleService.notificationExtraKey, notification);
        context.startForegroundService(intent);
    }

    public static void stopScanning(Context context) {
        MobileKeysBleService.stop(context);
    }
}
