/*
 * Mutable record of one advertising reader. The id and peripheral are fixed at construction, while
 * path loss, name, RSSI, reader parameters and the last-update time can each be replaced later
 * through their setters.
 */
package com.mellarel.security.mobileaccess;

/**
 * What the connection manager knows of a reader it has seen advertising.
 */
class PeripheralHandle {
    private final String mId;
    private final BluetoothPeripheral mPeripheral;
    private double mPathLoss;
    private String mName;
    /**
     * The constructor never sets this, so it reads 0 until setRssi is called.
     */
    private int mRssi;
    private BluetoothAdvertisement.BluetoothReaderParameters mBluetoothReaderParameters;
    private long mLastUpdatedTime;

    PeripheralHandle(double pathLoss, String name, String id, BluetoothPeripheral peripheral,
                     BluetoothAdvertisement.BluetoothReaderParameters parameters) {
        mPathLoss = pathLoss;
        mName = name;
        mId = id;
        mPeripheral = peripheral;
        mBluetoothReaderParameters = parameters;
        // Stamped with wall-clock milliseconds when the handle is created.
        mLastUpdatedTime = System.currentTimeMillis();
    }

    String getId() {
        return mId;
    }

    BluetoothPeripheral getPeripheral() {
        return mPeripheral;
    }

    double getPathLoss() {
        return mPathLoss;
    }

    void setPathLoss(double pathLoss) {
        mPathLoss = pathLoss;
    }

    String getName() {
        return mName;
    }

    void setName(String name) {
        mName = name;
    }

    int getRssi() {
        return mRssi;
    }

    void setRssi(int rssi) {
        mRssi = rssi;
    }

    BluetoothAdvertisement.BluetoothReaderParameters getBluetoothReaderParameters() {
        return mBluetoothReaderParameters;
    }

    void setBluetoothReaderParameters(BluetoothAdvertisement.BluetoothReaderParameters parameters) {
        mBluetoothReaderParameters = parameters;
    }

    long getLastUpdatedTime() {
        return mLastUpdatedTime;
    }

    /**
     * This does not stamp the current time itself; the caller passes the time to record.
     */
    void setLastUpdatedTime(long lastUpdatedTime) {
        mLastUpdatedTime = lastUpdatedTime;
    }
}
