package com.dallanex.kastlesdk.ble.bluetooth;

/**
 * All BLE operations in SDK will be invoked via this callback
 */
public interface KSBLEOperationCallback {
    /**
     * BLE operations succeeded
     */
    void onSuccess();

    /**
     * BLE operations failed with specified error code and message
     *
     * @param statusCode error code
     * @param message    error message
     */
    void onError(int statusCode, String message);

    /**
     * BLE operations failed without error description
     */
    void onError();
}
