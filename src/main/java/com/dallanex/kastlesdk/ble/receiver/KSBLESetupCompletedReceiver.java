package com.dallanex.kastlesdk.ble.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dallanex.kastlesdk.ble.KSBLEServiceEngine;
import com.dallanex.kastlesdk.ble.model.KSBLEServiceDataModel;

/**
 * Starts the BLE engine once the reader data is loaded ("SETUP_BLE_MODEL" local broadcast), as
 * KSBLEService does itself when the data is already there.
 */
public class KSBLESetupCompletedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if ("SETUP_BLE_MODEL".equals(intent.getAction())) {
            KSBLEServiceDataModel dataModel = KSBLEServiceDataModel.getInstance();
            if (!dataModel.isIsInitializationDone()) {
                dataModel.setIsInitializationDone(true);
            }
            KSBLEServiceEngine.getInstance().start();
        }
    }
}
