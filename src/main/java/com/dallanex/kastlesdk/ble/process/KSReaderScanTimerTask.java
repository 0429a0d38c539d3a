package com.dallanex.kastlesdk.ble.process;

import com.dallanex.kastlesdk.ble.KSBLEServiceEngine;
import com.dallanex.kastlesdk.ble.model.KSBLEServiceDataModel;

import java.util.TimerTask;

/**
 * One step of the scan cycle: stops a running scan and schedules the next start after a short
 * pause, or starts a scan and schedules its stop after the engine's scan time.
 */
public class KSReaderScanTimerTask extends TimerTask {
    /**
     * Pause between two scans, in milliseconds.
     */
    private static final long SCAN_PAUSE_MS = 500L;

    @Override
    public void run() {
        KSBLEServiceEngine engine = KSBLEServiceEngine.getInstance();
        if (KSBLEServiceDataModel.getInstance().isScanningInProgress()) {
            engine.stopAllScanning();
            engine.rescheduleScan(SCAN_PAUSE_MS);
        } else {
            engine.startScanning();
            engine.rescheduleScan(engine.getScanTime());
        }
    }
}
