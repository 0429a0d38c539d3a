package com.dallanex.kastlesdk.ble;

import com.dallanex.kastlesdk.ble.model.KSBLEDevice;

/**
 * Prepares a scanned reader for a connect the user asked for by tapping it; returns null when the
 * connect may not go ahead.
 */
public interface KSBLEDeviceTappedBuilder {
    KSBLEDevice buildTappedDeviceInstance(KSBLEDevice device);
}
