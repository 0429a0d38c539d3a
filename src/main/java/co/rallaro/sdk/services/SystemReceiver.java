/*
 * Calls ProxySDK.init on every broadcast. For boot, locked boot (API 24 and up) and
 * own-package-replaced actions, it then starts BLE and geofence services, but only when a stored
 * OAuth token exists, the signal setting is on and background location is granted.
 */
package co.rallaro.sdk.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import co.rallaro.sdk.ProxySDK;
import co.rallaro.sdk.util.MigrationUtil;
import co.rallaro.sdk.util.RuntimeUtil;

import timber.log.Timber;

public class SystemReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        Timber.i("Intent received");
        ProxySDK.init(context);
        // init runs before these checks, so it is attempted even for a null intent or action.
        if (ProxySDK.getComponent() == null || intent == null
            || intent.getAction() == null) {
            return;
        }
        final String action = intent.getAction();
        Timber.i("Action received: %s", action);

        // Matched as a literal, and only on API 24 and up, where direct boot exists.
        boolean lockedBoot = Build.VERSION.SDK_INT >= 24 && action
                .equals("android.intent.action.LOCKED_BOOT_COMPLETED");

        // Migration runs before the restart check below, which also handles this action.
        if (action.equals(Intent.ACTION_MY_PACKAGE_REPLACED)) {
            MigrationUtil.checkForMigration180(context);
        }
        if ((action.equals(Intent.ACTION_BOOT_COMPLETED) || lockedBoot || action
                .equals(Intent.ACTION_MY_PACKAGE_REPLACED))) {
            if (ProxySDK.getComponent().oAuthResolver().loadToken() != null) {
                Timber.i("SystemReceiver already auth");
                boolean enabled = ProxySDK.getComponent().signalEnabledSetting().get();
                if(enabled && RuntimeUtil.isBackgroundLocationGranted(context)) {
                    ProxySDK.startBleServices(context.getApplicationContext(), false, null, null);
                    ProxySDK.startGeoFencesService();
                }
            }
        }
    }
}
