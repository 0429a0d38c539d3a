package com.mellarel.security.mobileaccess;

import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Receives reader advertisements from a Bluetooth advertisement scanner.
 */
public interface BluetoothAdvertisementListener {
    void onBluetoothAdvertisement(BluetoothAdvertisement advertisement);

    void onBluetoothAdvertisementError(Throwable error);
}
