package com.dallanex.kastlesdk.geofence;

import java.io.Serializable;

/**
 * Model that defines the contract of a Geofence entry/exit event.
 *
 */
public class KSGeofenceEntryExitModel implements Serializable {

    /**
     * No unit is enforced here; the value is kept exactly as set.
     */
    private long timestamp;
    private int signalStrength;
    private int status;
    /**
     * Building ID
     */
    private int buildingId;
    /**
     * Event type and status are raw ints; their meaning comes from the code that sets them.
     */
    private int eventType;
    private String address;
    /**
     * Latitude and longitude default to 0.0, a real coordinate. An unset position cannot be told
     * apart from 0,0.
     */
    private double longitude;
    private double latitude;
    /**
     * Address and device name stay null until set.
     */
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
}
