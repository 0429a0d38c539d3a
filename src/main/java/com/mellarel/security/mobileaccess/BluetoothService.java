package com.mellarel.security.mobileaccess;

import rx.Observable;

interface BluetoothService {
    enum BluetoothState {
        OFF,
        ON
    }

    /**
     * Scan for BLE reader advertisements.
     * @param facilityIds The facility codes to scan for
     * @return an advertisement observable
     */
    Observable<BluetoothAdvertisement> scan(int[] facilityIds, BluetoothScanMode scanMode);

    /**
     * Observable that, when subscribed to, will emit a new GATT connection to a reader.
     * @return connection observable
     */
    Observable<BluetoothConnection> connectTo(PeripheralHandle reader, AssociatedConnectionData connectionData);

    /**
     * NORMAL carries 0.0, and VERY_LOW and LOW carry negative values.
     */
    void setBluetoothConnectionSensitivity(BluetoothConnectionSensitivity bluetoothConnectionSensitivity);
}
