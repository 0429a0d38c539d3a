/*
 * Turns each LE scan result into a new KSBLEDallanexDevice and passes it to the
 * KSBLEDeviceScanCallback given at construction. That callback is the only state kept.
 */
package com.dallanex.kastlesdk.ble.dallanex.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.dallanex.kastlesdk.ble.bluetooth.KSBLEDeviceScanCallback;
import com.dallanex.kastlesdk.ble.dallanex.model.KSBLEDallanexDevice;
import com.dallanex.kastlesdk.ble.model.KSBLEServiceDataModel;

/**
 * Scan callback for the adapter's LE scan below API 21: hands each advertisement on as a
 * KSBLEDallanexDevice, like KSDeviceScanCallbackL does from API 21 on.
 */
public class KSDeviceScanCallback implements BluetoothAdapter.LeScanCallback {
    private final KSBLEDeviceScanCallback deviceScanCallback;

    public KSDeviceScanCallback(KSBLEDeviceScanCallback deviceScanCallback) {
        this.deviceScanCallback = deviceScanCallback;
    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        // Every result resets the shared scan-failure counter to 0, even a result the check below
        // drops, so any answer from the scan clears earlier failure counts.
        KSBLEServiceDataModel.getInstance().setScanFailedCounter(0);
        // Results without a device or scan record are dropped, and the callback is not called for
        // them.
        if (device != null && scanRecord != null) {
            KSBLEDallanexDevice bleReaderDevice = new KSBLEDallanexDevice();
            bleReaderDevice.setBluetoothDevice(device);
            bleReaderDevice.setRssi(rssi);
            bleReaderDevice.setScanRecordBytes(scanRecord);
            bleReaderDevice.setHardwareAddress(device.getAddress());
            deviceScanCallback.onScanBLEDevice(bleReaderDevice);
        }
    }
}
