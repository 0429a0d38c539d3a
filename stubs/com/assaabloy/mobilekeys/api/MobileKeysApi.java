// Stand-in for the Seos-style mobile-keys SDK type of this name (no registry serves it): only the members the app calls.
package com.assaabloy.mobilekeys.api;

import android.content.Context;

import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;
import com.assaabloy.mobilekeys.api.hce.NfcParameters;
import com.assaabloy.mobilekeys.api.internal.StandInMobileKeys;
import com.assaabloy.mobilekeys.api.network.NetworkParameters;

import app.ble.gatt.EventBus;
import app.ble.gatt.ReaderConnectionImpl;
import app.ble.gatt.ReaderNetworkController;

/** Entry point of the SDK: the device's mobile keys and its reader-connection settings. */
public final class MobileKeysApi {
    private static final MobileKeysApi INSTANCE = new MobileKeysApi();

    private ReaderConnectionController readerConnectionController;
    private MobileKeys mobileKeys;

    private MobileKeysApi() {}

    public static MobileKeysApi getInstance() {
        return INSTANCE;
    }

    /** Sets the SDK up on this device; the mobile keys exist from then on, one set per installed application. */
    public synchronized void initialize(Context context) {
        if (mobileKeys == null || ((StandInMobileKeys) mobileKeys).context != context.getApplicationContext()) {
            mobileKeys = new StandInMobileKeys(context.getApplicationContext());
            readerConnectionController = new ReaderConnectionImpl(context.getApplicationContext(), new ScanConfiguration(),
                    new NfcParameters(), new ReaderNetworkController(new NetworkParameters(),
                    EventBus.getInstance(context.getApplicationContext())));
        }
    }

    public MobileKeys getMobileKeys() {
        if (mobileKeys == null) throw new IllegalStateException("mobile keys are not initialized");
        return mobileKeys;
    }

    public boolean isInitialized() {
        return mobileKeys != null;
    }

    /** The reader-connection side of the SDK, there once it is initialized. */
    public ReaderConnectionController getReaderConnectionController() {
        if (readerConnectionController == null) throw new IllegalStateException("mobile keys are not initialized");
        return readerConnectionController;
    }
}
