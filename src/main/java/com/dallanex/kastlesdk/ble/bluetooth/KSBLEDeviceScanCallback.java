package com.dallanex.kastlesdk.ble.bluetooth;

import com.dallanex.kastlesdk.ble.model.KSBLEDevice;

/**
 * Told of each reader a BLE scan finds.
 */
public interface KSBLEDeviceScanCallback {
    void onScanBLEDevice(KSBLEDevice bleDevice);
}
