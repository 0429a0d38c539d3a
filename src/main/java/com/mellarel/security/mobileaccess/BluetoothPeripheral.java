package com.mellarel.security.mobileaccess;

import android.bluetooth.BluetoothDevice;

/**
 * A BLE device found by a scan.
 */
interface BluetoothPeripheral {
    /** The device address, which identifies the reader. */
    String getId();

    String getName();

    BluetoothDevice getDevice();
}
