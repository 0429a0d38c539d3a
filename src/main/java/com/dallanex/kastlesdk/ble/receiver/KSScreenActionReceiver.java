package com.dallanex.kastlesdk.ble.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dallanex.kastlesdk.ble.KSBLEManager;
import com.dallanex.kastlesdk.ble.model.KSBLEServiceDataModel;

/**
 * Records when the screen turns on and tells the BLE manager of screen on and off, which starts
 * or stops the service in foreground access mode.
 */
public class KSScreenActionReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        boolean screenOn = Intent.ACTION_SCREEN_ON.equals(intent.getAction());
        if (screenOn || Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            KSBLEServiceDataModel dataModel = KSBLEServiceDataModel.getInstance();
            dataModel.setIsDeviceScreenActionOn(screenOn);
            if (screenOn) {
                dataModel.setDeviceScreenActionOnTime(System.currentTimeMillis());
            }
            KSBLEManager.getInstance().onAppScreenOnOff(screenOn);
        }
    }
}
