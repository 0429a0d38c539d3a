// Stand-in for the Seos-style mobile-keys SDK type of this name (no registry serves it): only the members the app calls.
package com.assaabloy.mobilekeys.api;

import android.app.Notification;

import com.assaabloy.mobilekeys.api.ble.OpeningType;
import com.assaabloy.mobilekeys.api.ble.Reader;
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;
import com.assaabloy.mobilekeys.api.hce.NfcParameters;
import com.assaabloy.mobilekeys.api.network.NetworkParameters;

import java.util.List;

import app.ble.gatt.ReaderConnectionManager;

/**
 * The connections that readers make with this device: background BLE scanning, HCE and network
 * openings. The SDK's own implementation is app.ble.gatt.ReaderConnectionImpl.
 */
public interface ReaderConnectionController extends ReaderConnectionManager {
    void startForegroundScanning(Notification notification);

    void startScanning();

    void stopScanning();

    boolean isScanning();

    ScanConfiguration getScanConfiguration();

    List<Reader> listReaders();

    int countReaders();

    void openReader(Reader reader, OpeningType openingType);

    void enableHce();

    void disableHce();

    NfcParameters getNfcParameters();

    NetworkParameters getNetworkParameters();

    void enableNetworkOpeningsViaNfc();

    void disableNetworkOpeningsViaNfc();

    void openNetworkReader(String readerUrl);
}
