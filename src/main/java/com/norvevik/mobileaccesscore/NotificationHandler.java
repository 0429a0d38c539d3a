package com.norvevik.mobileaccesscore;

import android.bluetooth.BluetoothDevice;

import java.util.Random;

/**
 * Dispatches notifications by their first byte. Types with a minimum length drop shorter messages
 * silently, and unknown types are ignored.
 */
class NotificationHandler implements xr.c_2 {

    final TlsBleManager.GattCallback callback;

    NotificationHandler(TlsBleManager.GattCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onDataReceived(BluetoothDevice bluetoothDevice, yr.a_2 yrDataRx) {
        int requestId;
        int length = yrDataRx.f();
        if(length < 1) {
            return;
        }
        // the first byte of each notification is the message type
        switch(yrDataRx.a(0)) {
            case (byte)0x02:
                if(length < 3) {
                    break;
                }
                // The manager's MTU is set 3 above the value passed to the listener.
                callback.manager.overrideMtu(yrDataRx.b(17, 1) + 3);
                callback.manager.listener.onMtuChanged(yrDataRx.b(17, 1));
                break;
            case (byte)0x04:
                if(length < 4) {
                    break;
                }
                requestId = yrDataRx.b(18, 1);
                callback.manager.listener.onStatusReceived(requestId, yrDataRx.a(3) == (byte)0x01);
                break;
            case (byte)0x05:
                callback.manager.listener.onLockRequested();
                break;
            case (byte)0x0A:
                int ackRequestId;
                // Without a fifth byte, the ack carries a random non-negative id.
                if(yrDataRx.f() >= 5) {
                    ackRequestId = yrDataRx.b(20, 1);
                } else {
                    ackRequestId = (new Random()).nextInt() & 0x7FFFFFFF;
                }
                callback.manager.listener.onUnlockAck(ackRequestId, true);
                break;
            case (byte)0x14:
                if(length < 3) {
                    break;
                }
                requestId = yrDataRx.b(18, 1);
                // Everything after the 3-byte header is payload, so a 3-byte notification yields
                // an empty array.
                byte[] payload = new byte[length - 3];
                for(int i=0; i<payload.length; i++) {
                    payload[i] = yrDataRx.a(3 + i);
                }
                callback.manager.listener.onPayloadReceived(requestId, payload);
                break;
        }
    }
}
