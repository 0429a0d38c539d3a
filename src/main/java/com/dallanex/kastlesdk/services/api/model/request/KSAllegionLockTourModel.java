/*
 * Plain holder for a device unique id, a lock serial number and a reader id. It carries no
 * serialization annotations, unlike the Gson-annotated models beside it.
 */
package com.dallanex.kastlesdk.services.api.model.request;

/**
 * Allegion Lock Tour model class
 */
public class KSAllegionLockTourModel {
    private String deviceUniqueId;
    private String lockSerialNumber;
    /**
     * Boxed, so an unset reader id stays null rather than reading 0.
     */
    private Integer readerId;

    public String getDeviceUniqueId() {
        return deviceUniqueId;
    }

    public String getLockSerialNumber() {
        return lockSerialNumber;
    }

    public Integer getReaderId() {
        return readerId;
    }

    public void setDeviceUniqueId(String deviceUniqueId) {
        this.deviceUniqueId = deviceUniqueId;
    }

    public void setLockSerialNumber(String lockSerialNumber) {
        this.lockSerialNumber = lockSerialNumber;
    }

    public void setReaderId(Integer readerId) {
        this.readerId = readerId;
    }
}
