package com.dallanex.kastlesdk.services.api.model.networkrequest;

import json.JsonKey;

public class KSAllegionLockTourRequest {
    /**
     * ReaderId is a boxed Integer, so unlike the int ids in the other requests it stays null until
     * setReaderId is called.
     */
    @JsonKey("ReaderId")
    private Integer mReaderId;

    @JsonKey("LockSerialNumber")
    private String mLockSerialNumber;

    @JsonKey("DeviceUniqueId")
    private String mDeviceUniqueId;

    public String getDeviceUniqueId() {
        return mDeviceUniqueId;
    }

    public String getLockSerialNumber() {
        return mLockSerialNumber;
    }

    public Integer getReaderId() {
        return mReaderId;
    }

    public void setDeviceUniqueId(String deviceUniqueId) {
        mDeviceUniqueId = deviceUniqueId;
    }

    public void setLockSerialNumber(String lockSerialNumber) {
        mLockSerialNumber = lockSerialNumber;
    }

    public void setReaderId(Integer readerId) {
        mReaderId = readerId;
    }
}
