// Stand-in for the HID-Origo-style mobile keys SDK (outside code, not served by any registry): only the members the app calls.
package com.selbevia.origo.api;

import android.content.Context;

import com.selbevia.origo.api.ble.OrigoScanConfiguration;

/** The SDK's entry point: initialised once per process with the app's configuration. */
public final class OrigoMobileKeysApi {
    private static final OrigoMobileKeysApi INSTANCE = new OrigoMobileKeysApi();

    private OrigoMobileKeys mMobileKeys;
    private OrigoReaderConnectionController mReaderConnectionController;
    private boolean mInitialized;

    private OrigoMobileKeysApi() {
    }

    public static OrigoMobileKeysApi getInstance() {
        return INSTANCE;
    }

    /** Fails (isInitialized stays false) without a context or an application id. */
    public synchronized void initialize(Context context, OrigoApiConfiguration configuration,
                                        OrigoScanConfiguration scanConfiguration, String applicationId) {
        if (context == null || configuration == null || configuration.getApplicationId() == null || applicationId == null) {
            mInitialized = false;
            return;
        }
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (mReaderConnectionController != null) {
            mReaderConnectionController.stopScanning();
        }
        mMobileKeys = new OrigoMobileKeys(appContext, configuration.getApplicationId());
        mReaderConnectionController = new OrigoReaderConnectionController(appContext, mMobileKeys, scanConfiguration);
        mInitialized = true;
    }

    public synchronized boolean isInitialized() {
        return mInitialized;
    }

    public synchronized OrigoMobileKeys getMobileKeys() {
        return mMobileKeys;
    }

    public synchronized OrigoReaderConnectionController getOrigiReaderConnectionController() {
        return mReaderConnectionController;
    }
}
