/*
 * Stand-in for the AltBeacon library's Beacon (not served by a registry here): one beacon
 * advertisement as a BeaconParser decoded it, with its signal reading.
 */
package org.altbeacon.beacon;

import java.util.List;

public class Beacon {
    private final List<Identifier> identifiers;
    private final int txPower;
    private final int rssi;
    private final String bluetoothAddress;
    private final long lastCycleDetectionTimestamp;

    Beacon(List<Identifier> identifiers, int txPower, int rssi, String bluetoothAddress, long timestamp) {
        this.identifiers = identifiers;
        this.txPower = txPower;
        this.rssi = rssi;
        this.bluetoothAddress = bluetoothAddress;
        this.lastCycleDetectionTimestamp = timestamp;
    }

    public Identifier getIdentifier(int i) {
        return i < identifiers.size() ? identifiers.get(i) : null;
    }

    public List<Identifier> getIdentifiers() {
        return identifiers;
    }

    public Identifier getId1() {
        return getIdentifier(0);
    }

    public Identifier getId2() {
        return getIdentifier(1);
    }

    public Identifier getId3() {
        return getIdentifier(2);
    }

    public int getRssi() {
        return rssi;
    }

    public int getTxPower() {
        return txPower;
    }

    public String getBluetoothAddress() {
        return bluetoothAddress;
    }

    public long getLastCycleDetectionTimestamp() {
        return lastCycleDetectionTimestamp;
    }

    /**
     * Estimated distance in metres from the received signal and the advertised power at one metre
     * (the usual log-distance fit for phones); -1 when unknown.
     */
    public double getDistance() {
        if (rssi == 0 || txPower == 0) return -1.0;
        double ratio = rssi * 1.0 / txPower;
        if (ratio < 1.0) return Math.pow(ratio, 10);
        return 0.89976 * Math.pow(ratio, 7.7095) + 0.111;
    }

    @Override
    public String toString() {
        return "Beacon" + identifiers + " rssi=" + rssi;
    }
}
