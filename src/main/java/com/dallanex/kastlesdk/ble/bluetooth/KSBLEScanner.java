package com.dallanex.kastlesdk.ble.bluetooth;

import com.dallanex.kastlesdk.ble.model.KSBLEDevice;

/**
 * A scanner for one kind of reader, started and stopped by KSBluetoothScanManager.
 */
public interface KSBLEScanner {
    boolean startScan();

    /**
     * Starts scanning after the given delay in milliseconds.
     */
    boolean startScan(long scanStartDelay);

    void stopScan();

    boolean isScanningInProgress();

    void updateScanningInProgress(boolean isScanning);

    long getLastBLEScannedStartTime();

    void updateLastBLEScannedStartTime(long scanningStartTime);

    /**
     * Handles a device this scanner found.
     */
    void process(KSBLEDevice scannedDevice);
}
