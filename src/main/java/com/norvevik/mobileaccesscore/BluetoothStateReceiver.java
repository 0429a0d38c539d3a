/*
 * Reacts to Bluetooth adapter state broadcasts for a BleService and posts the follow-up work onto
 * the service's handler instead of doing it inside onReceive. When the adapter turns on, it clears
 * the service's re-enable flag and calls the service one second later. While the adapter is
 * turning off, it forwards the event right away through the handler. Once the adapter is off, it
 * schedules one adapter re-enable ten seconds later, but only if the service asked for it and none
 * is already scheduled.
 */
package com.norvevik.mobileaccesscore;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class BluetoothStateReceiver extends BroadcastReceiver {

    final BleService service;

    BluetoothStateReceiver(BleService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast that lacks the state extra counts as STATE_OFF, so it can still start the
        // re-enable path.
        int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
        switch (state) {
            case BluetoothAdapter.STATE_ON:
                OpenpathLogging.v("bluetooth adapter on");
                service.reenableBluetooth = false;
                service.handler.postDelayed(() -> onAdapterOn(), 1000);
                break;
            case BluetoothAdapter.STATE_OFF:
                OpenpathLogging.v("bluetooth adapter off");
                if(service.reenableBluetooth && !service.reenableScheduled) {
                    service.reenableScheduled = true;
                    service.handler.postDelayed(() -> enableAdapter(), 10000);
                }
                break;
            case BluetoothAdapter.STATE_TURNING_OFF:
                OpenpathLogging.v("bluetooth adapter is turning off");
                service.handler.post(() -> onAdapterTurningOff());
                break;
        }
    }

    private void onAdapterOn() {
        service.onBluetoothOn();
    }

    private void onAdapterTurningOff() {
        service.onBluetoothTurningOff();
    }

    private static void enableAdapter() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if(adapter != null) {
            OpenpathLogging.v("starting bluetooth adapter");
            adapter.enable();
        }
    }
}
