package com.dallanex.kastlesdk.ble.bluetooth;

import com.dallanex.kastlesdk.ble.model.KSBLEDevice;

/**
 * Acts on a reader found in range: decides whether to connect and unlock.
 */
public interface KSBLEDeviceProcessor {
    void process(KSBLEDevice device);
}
