/*
 * Reacts only to adapter state broadcasts and passes on just the two final states to
 * KSBLEManager.updateBluetoothState: true for on, false for off.
 */
package com.dallanex.kastlesdk.ble.receiver;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dallanex.kastlesdk.ble.KSBLEManager;

/**
 * Starts the BLE service when Bluetooth turns on and stops it when Bluetooth turns off.
 */
public class KSBluetoothReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
            // A missing extra reads as ERROR. That value, like the turning-on and turning-off
            // states, matches neither branch and is ignored.
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            if (state == BluetoothAdapter.STATE_ON) {
                KSBLEManager.getInstance().updateBluetoothState(true);
            } else if (state == BluetoothAdapter.STATE_OFF) {
                KSBLEManager.getInstance().updateBluetoothState(false);
            }
        }
    }
}
