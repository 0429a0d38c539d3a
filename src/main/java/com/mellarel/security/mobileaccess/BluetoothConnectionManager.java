/*
 * Declares the Bluetooth reader side: turning the manager on and off and disposing of it, choosing
 * the background scan mode and connection sensitivity, and connecting to a reader by its
 * identifier for an authentication request.
 */
package com.mellarel.security.mobileaccess;

import java.util.Collection;

import rx.Observable;

/**
 * Scans for readers and runs connections to them.
 */
interface BluetoothConnectionManager {
    void connectToDevice(String identifier, AuthenticationRequest request) throws ReaderConnectionError;

    void disable();

    void dispose();

    void enable();

    BluetoothScanMode getBluetoothBackgroundScanMode();

    boolean isEnabled();

    void setBluetoothBackgroundScanMode(BluetoothScanMode scanMode);

    void setBluetoothConnectionSensitivity(BluetoothConnectionSensitivity sensitivity);
}
