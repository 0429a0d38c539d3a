// Stand-in for the Seos-style mobile-keys SDK type of this name (no registry serves it): only the members the app calls.
package com.assaabloy.mobilekeys.api.ble;

import java.util.List;

/** Scans for readers and lists those in range. */
public interface BleScanner {
    List<Reader> listReaders();

    ScanConfiguration getScanConfiguration();

    void stopScan();
}
