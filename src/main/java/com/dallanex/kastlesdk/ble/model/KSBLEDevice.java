package com.dallanex.kastlesdk.ble.model;

import com.dallanex.kastlesdk.services.api.model.networkresponse.KSReaderNetworkData;

/**
 * A reader seen in a BLE scan. The device type ("DALLANEX" or "ALLEGION") is fixed by the
 * subclass; the authorized reader is the stored reader data matched to it.
 */
public class KSBLEDevice {
    private final String deviceType;
    private Integer readerId;
    private String hardwareAddress;
    private int rssi;
    private int scanCounter;
    private long scanTime;
    private long startProcessingTime;
    private KSReaderNetworkData authorizeReader;

    public KSBLEDevice(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public Integer getReaderId() {
        return readerId;
    }

    public void setReaderId(Integer readerId) {
        this.readerId = readerId;
    }

    public String getHardwareAddress() {
        return hardwareAddress;
    }

    public void setHardwareAddress(String hardwareAddress) {
        this.hardwareAddress = hardwareAddress;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    /**
     * How many scans have seen the device since it was first found.
     */
    public int getScanCounter() {
        return scanCounter;
    }

    public void setScanCounter(int scanCounter) {
        this.scanCounter = scanCounter;
    }

    /**
     * When the device was last seen, in milliseconds.
     */
    public long getScanTime() {
        return scanTime;
    }

    public void setScanTime(long scanTime) {
        this.scanTime = scanTime;
    }

    public long getStartProcessingTime() {
        return startProcessingTime;
    }

    public void setStartProcessingTime(long startProcessingTime) {
        this.startProcessingTime = startProcessingTime;
    }

    public KSReaderNetworkData getAuthorizeReader() {
        return authorizeReader;
    }

    public void setAuthorizeReader(KSReaderNetworkData authorizeReader) {
        this.authorizeReader = authorizeReader;
    }
}
