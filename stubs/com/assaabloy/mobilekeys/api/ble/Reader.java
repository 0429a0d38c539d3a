// Stand-in for the Seos-style mobile-keys SDK type of this name (no registry serves it): only the members the app calls.
package com.assaabloy.mobilekeys.api.ble;

import app.ble.gatt.AdvertisementData;
import app.ble.gatt.CachedDevice;
import app.ble.gatt.ScanInfo;
import app.ble.gatt.BleScanResult;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;

/**
 * A reader seen over BLE (by its Bluetooth address, with its last advertisement and signal);
 * some readers can also be opened over the network at their network address.
 */
public class Reader implements CachedDevice {
    private final String address;
    private final String networkAddress;
    private static final int SCAN_HISTORY_SIZE = 10;

    private final ScanInfo scanInfo = new ScanInfo();
    private final ArrayDeque<Long> scanHistory = new ArrayDeque<>();
    private AdvertisementData advertisementData;

    public Reader(String networkAddress) {
        this(null, null, networkAddress);
    }

    public Reader(String address, AdvertisementData advertisementData, String networkAddress) {
        this.address = address;
        this.advertisementData = advertisementData;
        this.networkAddress = networkAddress;
    }

    public boolean isNetworkSupported() {
        return networkAddress != null && !networkAddress.isEmpty();
    }

    /** The reader advertises support for enhanced tap (flag bit 1). */
    public boolean isEnhancedTapSupported() {
        return advertisementData != null && (advertisementData.getFlags() & 2) != 0;
    }

    public String networkAddress() {
        return networkAddress;
    }

    @Override
    public String address() {
        return address;
    }

    @Override
    public ScanInfo scanInfo() {
        return scanInfo;
    }

    @Override
    public AdvertisementData advertisementData() {
        return advertisementData;
    }

    /** When the reader was last seen (ms), oldest first: its last ten sightings. */
    public synchronized Collection<Long> scanHistory() {
        return new ArrayList<>(scanHistory);
    }

    /** The optional data of its scan response (the vendor data it advertises), or null. */
    public byte[] getOptionalScanResponseData() {
        return advertisementData == null ? null : advertisementData.getVendorData();
    }

    @Override
    public synchronized void update(BleScanResult scan, AdvertisementData data, int rssiSensitivity) {
        advertisementData = data;
        if (scanHistory.size() == SCAN_HISTORY_SIZE) {
            scanHistory.removeFirst();
        }
        scanHistory.addLast(scan.timestamp());
        scanInfo.update(scan.rssi(), scan.timestamp(), rssiSensitivity);
    }
}
