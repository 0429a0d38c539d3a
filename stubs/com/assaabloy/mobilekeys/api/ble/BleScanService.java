// Stand-in for the Seos-style mobile-keys SDK type of this name (no registry serves it): only the members the app calls.
package com.assaabloy.mobilekeys.api.ble;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;

import app.ble.gatt.MobileKeysBleService;

import com.assaabloy.mobilekeys.api.util.AndroidComponentUtil;

/**
 * The SDK's public name of its background BLE service; the service itself is
 * app.ble.gatt.MobileKeysBleService, and these are the calls that start and stop it (a stop
 * disables the service component, a start enables it again).
 */
public class BleScanService extends MobileKeysBleService {
    public static void startScanning(Context context) {
        AndroidComponentUtil.toggleComponent(context, BleScanService.class, true);
        context.startService(new Intent(context, BleScanService.class));
    }

    public static void startForegroundScanning(Context context, Notification notification) {
        AndroidComponentUtil.toggleComponent(context, BleScanService.class, true);
        Intent intent = new Intent(context, BleScanService.class);
        intent.putExtra(MobileKeysBleService.notificationExtraKey, notification);
        context.startForegroundService(intent);
    }

    public static void stopScanning(Context context) {
        MobileKeysBleService.stop(context);
    }
}
