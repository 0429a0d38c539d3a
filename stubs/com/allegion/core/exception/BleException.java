// Stand-in for the Allegion-style core module's BLE exception (no registry serves the SDK): a scan
// that could not start, with the platform's error code.
package com.allegion.core.exception;

public class BleException extends Exception {
    private final int errorCode;

    public BleException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
