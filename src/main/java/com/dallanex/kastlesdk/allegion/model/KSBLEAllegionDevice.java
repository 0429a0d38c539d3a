/*
 * Describes an Allegion BLE device: a base device built with the type tag "ALLEGION" that also
 * carries an access key, a display name and a device id, each set after construction. Equality
 * depends on the device id alone.
 */
package com.dallanex.kastlesdk.allegion.model;

import com.dallanex.kastlesdk.ble.model.KSBLEDevice;

import app.access.AccessDevice;

public class KSBLEAllegionDevice extends KSBLEDevice {

    private AccessDevice key;
    private String deviceName;
    private String deviceId;
    public KSBLEAllegionDevice() {
        super("ALLEGION");
    }

    public AccessDevice getKey() {
        return key;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceName() {
        return deviceName;
    }

    // Devices are equal only when both carry the same non-blank device id
    @Override
    public boolean equals(Object obj) {

        if (obj instanceof KSBLEAllegionDevice) {

            KSBLEAllegionDevice item = (KSBLEAllegionDevice) obj;
            // A null or whitespace-only id on either side falls through to false, so such a device
            // is unequal to every object, itself included.
            if(this.getDeviceId() != null
                    && !this.getDeviceId().trim().isEmpty()
                    && item.getDeviceId() != null
                    && !item.getDeviceId().trim().isEmpty()) {
                // Ids are compared as stored, untrimmed and case-sensitive, so " A1" and "A1"
                // differ.
                return item.getDeviceId().equals(this.getDeviceId());
            }
        }
        return false;
    }

    public void setKey(AccessDevice key) {
        this.key = key;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
