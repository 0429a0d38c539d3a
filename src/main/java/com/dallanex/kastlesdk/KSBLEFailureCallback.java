package com.dallanex.kastlesdk;

import com.dallanex.kastlesdk.ble.model.KSBLEReaderErrorModel;

/**
 * Registered with DallanexManager.init; told on the main thread when the BLE process fails.
 */
public interface KSBLEFailureCallback {
    void onBLEProcessFailed(KSBLEReaderErrorModel readerError);
}
