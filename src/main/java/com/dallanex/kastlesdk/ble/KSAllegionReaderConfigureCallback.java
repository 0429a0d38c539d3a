package com.dallanex.kastlesdk.ble;

/**
 * Result of touring (configuring) an offline lock.
 */
public interface KSAllegionReaderConfigureCallback {
    void onSuccess();

    void onError(int errorCode, String errorMessage);
}
