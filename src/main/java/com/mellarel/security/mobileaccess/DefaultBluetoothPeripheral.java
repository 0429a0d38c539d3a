/*
 * Presents an Android BluetoothDevice as a BLE peripheral, with its hardware address as the id and
 * its advertised name.
 */
package com.mellarel.security.mobileaccess;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;

/**
 * A BLE peripheral backed by an Android BluetoothDevice.
 */
class DefaultBluetoothPeripheral implements BluetoothPeripheral {
    private final BluetoothDevice mDevice;

    DefaultBluetoothPeripheral(BluetoothDevice device) {
        mDevice = device;
    }

    @Override
    public String getId() {
        return mDevice.getAddress();
    }

    @SuppressLint("MissingPermission")
    @Override
    public String getName() {
        // getName can throw SecurityException when Bluetooth permission is missing; that case and
        // a null name both give "".
        try {
            String name = mDevice.getName();
            return name == null ? "" : name;
        } catch (SecurityException e) {
            return "";
        }
    }

    @Override
    public BluetoothDevice getDevice() {
        return mDevice;
    }
}
