// Stand-in for the HID-Origo-style mobile keys SDK (outside code, not served by any registry): only the members the app calls.
package com.selbevia.origo.api;

import com.selbevia.origo.api.ble.OrigoScanConfiguration;

/** Scans for readers with the configured opening gestures. */
public class OrigoReaderConnectionController {
    private final OrigoScanConfiguration mScanConfiguration;
    private boolean mScanning;

    OrigoReaderConnectionController(OrigoScanConfiguration scanConfiguration) {
        mScanConfiguration = scanConfiguration;
    }

    public OrigoScanConfiguration getScanConfiguration() {
        return mScanConfiguration;
    }

    public void startScanning() {
        mScanning = true;
    }

    public void stopScanning() {
        mScanning = false;
    }

    public boolean isScanning() {
        return mScanning;
    }
}
