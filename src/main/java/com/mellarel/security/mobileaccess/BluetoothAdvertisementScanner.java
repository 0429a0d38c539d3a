package com.mellarel.security.mobileaccess;

/**
 * Scans for reader advertisements on behalf of the app (for example to list nearby readers).
 */
public interface BluetoothAdvertisementScanner {
    void scan(BluetoothScanMode scanMode, BluetoothAdvertisementListener advertisementListener);
}
