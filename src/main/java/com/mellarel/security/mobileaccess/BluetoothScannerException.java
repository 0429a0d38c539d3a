package com.mellarel.security.mobileaccess;

/**
 * Bluetooth scanning could not start or stopped with an error.
 */
class BluetoothScannerException extends RuntimeException {
    BluetoothScannerException(String message) {
        super(message);
    }
}
