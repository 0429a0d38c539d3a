// Stand-in for the Seos-style mobile-keys SDK type of this name (no registry serves it): only the members the app calls.
package com.assaabloy.mobilekeys.api;

import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;
import com.assaabloy.mobilekeys.api.hce.NfcParameters;
import com.assaabloy.mobilekeys.api.network.NetworkReaderController;

import app.ble.gatt.ReaderConnectionManager;

/** Holds the settings of the connections that readers make with this device. */
public class ReaderConnectionController implements ReaderConnectionManager {
    private NetworkReaderController networkController;
    private NfcParameters nfcParameters = new NfcParameters();
    private ScanConfiguration scanConfiguration = new ScanConfiguration();

    public ScanConfiguration getScanConfiguration() {
        return scanConfiguration;
    }

    public NfcParameters getNfcParameters() {
        return nfcParameters;
    }

    @Override
    public NetworkReaderController getNetworkController() {
        return networkController;
    }

    void setNetworkController(NetworkReaderController networkController) {
        this.networkController = networkController;
    }
}
