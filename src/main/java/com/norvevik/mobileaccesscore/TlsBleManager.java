/*
 * Extends the BLE library's BleManager for a reader that exposes one service with a write
 * characteristic and a notify characteristic. Service discovery picks both characteristics and
 * accepts the device only if the write side supports some kind of write. Initialization then
 * routes notifications to NotificationHandler and reports ready once notifications are enabled.
 * Outgoing data goes either through sendData, which splits it into chunks with a header and sized
 * to the current MTU, or through sendUnlock, which writes one fixed 8-byte message.
 */
package com.norvevik.mobileaccesscore;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.UUID;

import no.nordicsemi.android.ble.BleManager;
import no.nordicsemi.android.ble.BleManagerCallbacks;
import no.nordicsemi.android.ble.callback.WriteProgressCallback;
import no.nordicsemi.android.ble.data.Data;
import no.nordicsemi.android.ble.data.DataSplitter;

class TlsBleManager extends BleManager {
    private static final UUID serviceUuid = UUID.fromString("6E400001-B5A3-F393-E0A9-E50E24DCCA9E");
    private static final UUID rxCharUuid = UUID.fromString("6E400002-B5A3-F393-E0A9-E50E24DCCA9E");
    private static final UUID txCharUuid = UUID.fromString("6E400003-B5A3-F393-E0A9-E50E24DCCA9E");

    private BluetoothGattCharacteristic writeCharacteristic;
    private BluetoothGattCharacteristic notifyCharacteristic;
    private boolean writeWithResponse = true;
    /**
     * Must be set before connecting, because initialize and onServicesInvalidated call it.
     */
    BleListener listener;

    public TlsBleManager(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    protected BleManagerGattCallback getGattCallback() {
        return new GattCallback();
    }

    class GattCallback extends BleManagerGattCallback {

        /**
         * Gives NotificationHandler access to the outer manager, for overrideMtu and the listener.
         */
        final TlsBleManager manager = TlsBleManager.this;

        private GattCallback() {
        }

        /**
         * The notification handler is registered before the enable request is queued, and onReady
         * fires only after notifications are enabled.
         */
        @Override
        protected void initialize() {
            super.initialize();
            setNotificationCallback(notifyCharacteristic).with(new NotificationHandler(this));
            enableNotifications(notifyCharacteristic).done(device -> notifyReady(device)).enqueue();
        }

        private void notifyReady(BluetoothDevice device) {
            listener.onReady(device);
        }

        @Override
        protected boolean isRequiredServiceSupported(BluetoothGatt gatt) {
            BluetoothGattService service = gatt.getService(serviceUuid);
            if(service != null) {
                writeCharacteristic = service.getCharacteristic(rxCharUuid);
                notifyCharacteristic = service.getCharacteristic(txCharUuid);
            }
            int rxProperties = 0;
            boolean rxWrite = false;
            boolean rxWriteNR = false;
            if (writeCharacteristic != null) {
                rxProperties = writeCharacteristic.getProperties();
                rxWrite = (rxProperties & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0;
                rxWriteNR = (rxProperties & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) > 0;
                if (rxWrite) {
                    writeCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                } else {
                    writeWithResponse = false;
                }
            }
            return writeCharacteristic != null && notifyCharacteristic != null &&
                    (rxWrite || rxWriteNR);
        }

        @Override
        protected void onServicesInvalidated() {
            listener.onDisconnected();
            writeCharacteristic = null;
            notifyCharacteristic = null;
            writeWithResponse = true;
        }
    }

    @Override
    public void log(int priority, String message) {
        if (priority < Log.WARN) {
            return;
        }
        String priorityString = "";
        switch (priority) {
            case Log.WARN:
                priorityString = "WARN";
                break;
            case Log.ERROR:
                priorityString = "ERROR";
                break;
            case Log.ASSERT:
                priorityString = "ASSERT";
                break;
        }
        OpenpathLogging.v("Ble Manager(" + priorityString + "): " + message);
    }

    void setListener(BleListener listener) {
        this.listener = listener;
    }

    /**
     * requestId goes into the header of every chunk. The progress callback receives each chunk
     * that is sent, and a failure is only logged.
     */
    void sendData(int requestId, byte[] data, WriteProgressCallback callback) {
        writeCharacteristic(writeCharacteristic, new Data(data))
                .split(new ChunkWriter(requestId), callback)
                .fail((device, status) -> onSendFailed(device, status))
                .enqueue();
    }

    private static void onSendFailed(BluetoothDevice device, int status) {
        OpenpathLogging.v("send tls data failed");
    }

    private class ChunkWriter implements DataSplitter {
        int requestId;

        ChunkWriter(int requestId) {
            this.requestId = requestId;
        }

        // each chunk is prefixed with a 0x14 marker and the 16-bit request id (little endian)
        @Override
        public byte[] chunk(byte[] data, int iteration, int mtu) {
            // Iteration n covers data bytes n*(mtu-3) up to n*(mtu-3)+mtu-4, and returning null ends
            // the sequence. Example: 50 bytes with mtu 20 give chunks of 20, 20 and 19 bytes including
            // the 3-byte header, and iteration 3 returns null.
            int dataOffset = iteration * (mtu - 3);
            int chunkSize = Math.min(mtu - 3, data.length - dataOffset);
            if (chunkSize <= 0) {
                return null;
            }
            byte[] payload = new byte[chunkSize + 3];
            payload[0] = 0x14;
            // Only the low 16 bits of requestId are sent; for example, 0x12345 goes out as 0x45,
            // 0x23.
            payload[1] = (byte) requestId;
            payload[2] = (byte) (requestId >>> 8);
            System.arraycopy(data, dataOffset, payload, 3, chunkSize);
            return payload;
        }
    }

    /**
     * Byte 0 is 0x03, byte 1 marks auto unlock, and bytes 2 and 3 are fixed. Bytes 4 to 7 hold the
     * request id big-endian, ByteBuffer's default order, so 0x01020304 is written as 01 02 03 04;
     * this differs from the little-endian ids in chunk headers and notifications. The message is
     * written once, without splitting.
     */
    void sendUnlock(int requestId, boolean autoUnlock) {
        byte[] message = new byte[8];
        message[0] = (byte)0x03;
        message[1] = (autoUnlock) ? (byte)0x01 : (byte)0x00;
        message[2] = (byte)0x01;
        message[3] = (byte)'p';
        System.arraycopy(ByteBuffer.allocate(4).putInt(requestId).array(), 0, message, 4, 4);
        writeCharacteristic(writeCharacteristic, new Data(message)).enqueue();
    }

    @Override
    protected void overrideMtu(int mtu) {
        super.overrideMtu(mtu);
    }

    @Override
    protected boolean shouldClearCacheWhenDisconnected() {
        return true;
    }

    /**
     * Adds seven reader events to the library's callback interface and redeclares the library's
     * own callbacks as deprecated.
     */
    interface BleListener extends BleManagerCallbacks {
        void onReady(BluetoothDevice device);
        void onPayloadReceived(int requestId, byte[] payload);
        void onUnlockAck(int requestId, boolean bell);
        void onLockRequested();
        void onDisconnected();
        void onMtuChanged(int mtuBytes);
        void onStatusReceived(int requestId, boolean result);

        @Override
        @Deprecated
        void onBatteryValueReceived(BluetoothDevice device, int value);

        @Override
        @Deprecated
        void onBonded(BluetoothDevice device);

        @Override
        @Deprecated
        void onBondingFailed(BluetoothDevice device);

        @Override
        @Deprecated
        void onBondingRequired(BluetoothDevice device);

        @Override
        @Deprecated
        void onDeviceConnected(BluetoothDevice device);

        @Override
        @Deprecated
        void onDeviceConnecting(BluetoothDevice device);

        @Override
        @Deprecated
        void onDeviceDisconnected(BluetoothDevice device);

        @Override
        @Deprecated
        void onDeviceDisconnecting(BluetoothDevice device);

        @Override
        @Deprecated
        void onDeviceNotSupported(BluetoothDevice device);

        @Override
        @Deprecated
        void onDeviceReady(BluetoothDevice device);

        @Override
        @Deprecated
        void onError(BluetoothDevice device, String message, int errorCode);

        @Override
        @Deprecated
        void onLinkLossOccurred(BluetoothDevice device);

        @Override
        @Deprecated
        void onServicesDiscovered(BluetoothDevice device, boolean optionalServicesFound);

        @Override
        @Deprecated
        boolean shouldEnableBatteryLevelNotifications(BluetoothDevice device);
    }
}
