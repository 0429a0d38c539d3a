/*
 * Serializable data holder for one geofence entry or exit event, with no logic beyond field
 * access. It carries two groups of fields: the event details (time, building, event type, status,
 * signal strength, position, address, device name) and the values of the entry/exit report. Every
 * field starts at the Java default of 0, 0.0 or null until its setter is called, and no setter
 * checks its input.
 */
package com.dallanex.kastlesdk.geofence;

import java.io.Serializable;

/**
 * Model that defines the contract of a Geofence entry/exit event.
 *
 */
public class KSGeofenceEntryExitModel implements Serializable {

    /**
     * Stored as given; the class applies no unit or time zone to it and does no conversion with
     * timeOffset or deviceTime below.
     */
    private long timestamp;
    private int signalStrength;
    /**
     * status and eventType are plain ints whose meanings come from the callers that set them;
     * nothing here limits their range.
     */
    private int status;
    /**
     * Building ID
     */
    private int buildingId;
    private int eventType;
    private String address;
    private double longitude;
    /**
     * latitude and longitude default to 0.0, so an unset position cannot be told apart from a real
     * coordinate at 0.0.
     */
    private double latitude;
    private String deviceName;

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setBuildingId(int buildingId) {
        this.buildingId = buildingId;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public double getLatitude() {
        return latitude;
    }

    public int getBuildingId() {
        return buildingId;
    }

    public int getEventType() {
        return eventType;
    }

    public int getStatus() {
        return status;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setSignalStrength(int signalStrength) {
        this.signalStrength = signalStrength;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getSignalStrength() {
        return signalStrength;
    }

    public String getAddress() { return address; }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setAddress(String address) {this.address = address;  }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * The fields of the entry/exit report built from this event.
     */
    private String buildingNumber;
    /**
     * buildingNumber is a String, while buildingId above is an int. The two are kept separately
     * and nothing ties one to the other.
     */
    private int major;
    private int minor;
    /**
     * rssi is a separate field from signalStrength, so setting one leaves the other unchanged.
     */
    private int rssi;
    private int entryLockoutCode;
    /**
     * timeOffset is a long and deviceTime a String, each stored exactly as set.
     */
    private long timeOffset;
    private String deviceTime;
    /**
     * distance is a plain int with no unit applied by this class.
     */
    private int distance;

    public String getBuildingNumber() {
        return buildingNumber;
    }

    public void setBuildingNumber(String buildingNumber) {
        this.buildingNumber = buildingNumber;
    }

    public int getMajor() {
        return major;
    }

    public void setMajor(int major) {
        this.major = major;
    }

    public int getMinor() {
        return minor;
    }

    public void setMinor(int minor) {
        this.minor = minor;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public int getEntryLockoutCode() {
        return entryLockoutCode;
    }

    public void setEntryLockoutCode(int entryLockoutCode) {
        this.entryLockoutCode = entryLockoutCode;
    }

    public long getTimeOffset() {
        return timeOffset;
    }

    public void setTimeOffset(long timeOffset) {
        this.timeOffset = timeOffset;
    }

    public String getDeviceTime() {
        return deviceTime;
    }

    public void setDeviceTime(String deviceTime) {
        this.deviceTime = deviceTime;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }
}
