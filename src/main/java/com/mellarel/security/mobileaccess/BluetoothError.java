package com.mellarel.security.mobileaccess;

/**
 * A GATT operation failed.
 */
class BluetoothError extends RuntimeException {
    BluetoothError(String message) {
        super(message);
    }
}
