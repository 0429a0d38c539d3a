// Stand-in for the Openpath-style SDK's reader link listener (not in the tree, not served): joins
// the BLE events of one reader to its ReaderConnection.
package com.norvevik.mobileaccesscore;

import android.bluetooth.BluetoothDevice;

class ReaderBleListener implements TlsBleManager.BleListener {
    private final ReaderConnection reader;

    ReaderBleListener(ReaderConnection reader) {
        this.reader = reader;
    }

    @Override
    public void onReady(BluetoothDevice device) {
        reader.ready = true;
        reader.handler.post(reader.startTask);
    }

    @Override
    public void onPayloadReceived(int requestId, byte[] payload) {
        ReaderConnection.deliverTlsData(reader, payload);
    }

    @Override
    public void onUnlockAck(int requestId, boolean bell) {
        OpenpathLogging.d("reader " + reader.getReaderId() + " acknowledged unlock " + requestId);
    }

    @Override
    public void onLockRequested() {
        OpenpathLogging.d("reader " + reader.getReaderId() + " requested lock");
    }

    @Override
    public void onDisconnected() {
        reader.handler.post(reader::closeConnection);
    }

    @Override
    public void onMtuChanged(int mtuBytes) {
        reader.setChunkSize(mtuBytes);
    }

    @Override
    public void onStatusReceived(int requestId, boolean result) {
        reader.lastStatus = result ? 1 : 0;
    }

    @Override
    public void onDeviceDisconnected(BluetoothDevice device) {
        reader.handler.post(reader::closeConnection);
    }

    @Override
    public void onBatteryValueReceived(BluetoothDevice device, int value) {}

    @Override
    public void onBonded(BluetoothDevice device) {}

    @Override
    public void onBondingFailed(BluetoothDevice device) {}

    @Override
    public void onBondingRequired(BluetoothDevice device) {}

    @Override
    public void onDeviceConnected(BluetoothDevice device) {}

    @Override
    public void onDeviceConnecting(BluetoothDevice device) {}

    @Override
    public void onDeviceDisconnecting(BluetoothDevice device) {}

    @Override
    public void onDeviceNotSupported(BluetoothDevice device) {}

    @Override
    public void onDeviceReady(BluetoothDevice device) {}

    @Override
    public void onError(BluetoothDevice device, String message, int errorCode) {
        OpenpathLogging.e("reader " + reader.getReaderId() + " ble error " + errorCode + ": " + message);
    }

    @Override
    public void onLinkLossOccurred(BluetoothDevice device) {}

    @Override
    public void onServicesDiscovered(BluetoothDevice device, boolean optionalServicesFound) {}

    @Override
    public boolean shouldEnableBatteryLevelNotifications(BluetoothDevice device) {
        return false;
    }
}
