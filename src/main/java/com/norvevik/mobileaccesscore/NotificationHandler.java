/*
 * Decodes notifications from the reader and turns each one into a single listener call on the
 * owning manager, chosen by the first byte. Type 0x02 carries a one-byte MTU value. Type 0x04
 * carries a 16-bit request id and a status flag. Type 0x05 has no body, 0x0A has an optional
 * 32-bit request id, and 0x14 has a 16-bit request id followed by payload bytes. Messages too
 * short for types 0x02, 0x04 or 0x14 are dropped with no callback, and so are unknown types.
 */
package com.norvevik.mobileaccesscore;

import android.bluetooth.BluetoothDevice;

import java.util.Random;

import no.nordicsemi.android.ble.callback.DataReceivedCallback;
import no.nordicsemi.android.ble.data.Data;

class NotificationHandler implements DataReceivedCallback {

    final TlsBleManager.GattCallback callback;

    NotificationHandler(TlsBleManager.GattCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onDataReceived(BluetoothDevice bluetoothDevice, Data yrDataRx) {
        int requestId;
        int length = yrDataRx.size();
        if(length < 1) {
            return;
        }
        // the first byte of each notification is the message type
        switch(yrDataRx.getByte(0)) {
            case (byte)0x02:
                if(length < 2) {
                    break;
                }
                // The manager's MTU is set to the byte value plus 3, but the listener gets the raw
                // byte; for example, a value of 244 sets MTU 247 and reports 244.
                callback.manager.overrideMtu(yrDataRx.getIntValue(Data.FORMAT_UINT8, 1) + 3);
                callback.manager.listener.onMtuChanged(yrDataRx.getIntValue(Data.FORMAT_UINT8, 1));
                break;
            case (byte)0x04:
                if(length < 4) {
                    break;
                }
                // Bytes 1 and 2 hold the request id, little-endian. A byte 3 of exactly 0x01 gives
                // true, and any other value gives false.
                requestId = yrDataRx.getIntValue(Data.FORMAT_UINT16_LE, 1);
                callback.manager.listener.onStatusReceived(requestId, yrDataRx.getByte(3) == (byte)0x01);
                break;
            case (byte)0x05:
                callback.manager.listener.onLockRequested();
                break;
            case (byte)0x0A:
                int ackRequestId;
                // This type never drops a message: without four id bytes after the type byte, it
                // makes up a random non-negative id, and masking with 0x7FFFFFFF clears the sign
                // bit.
                if(yrDataRx.size() >= 5) {
                    ackRequestId = yrDataRx.getIntValue(Data.FORMAT_UINT32_LE, 1);
                } else {
                    ackRequestId = (new Random()).nextInt() & 0x7FFFFFFF;
                }
                callback.manager.listener.onUnlockAck(ackRequestId, true);
                break;
            case (byte)0x14:
                if(length < 3) {
                    break;
                }
                requestId = yrDataRx.getIntValue(Data.FORMAT_UINT16_LE, 1);
                // The payload is everything after the 3-byte header, so a message of exactly 3
                // bytes produces an empty array.
                byte[] payload = new byte[length - 3];
                for(int i=0; i<payload.length; i++) {
                    payload[i] = yrDataRx.getByte(3 + i);
                }
                callback.manager.listener.onPayloadReceived(requestId, payload);
                break;
        }
    }
}
