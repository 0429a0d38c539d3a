/*
 * On each provider-change broadcast, reads the current location setting with
 * KSBLEUtil.isLocationEnabled and passes it to KSBLEManager. It does not check which provider
 * changed, so the manager may get the same value again.
 */
package com.dallanex.kastlesdk.ble.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.dallanex.kastlesdk.ble.KSBLEManager;
import com.dallanex.kastlesdk.ble.util.KSBLEUtil;

/**
 * Tells the BLE manager when location services are switched on or off.
 */
public class KSLocationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (LocationManager.PROVIDERS_CHANGED_ACTION.equals(intent.getAction())) {
            KSBLEManager.getInstance().updateLocationProviderState(KSBLEUtil.isLocationEnabled(context));
        }
    }
}
