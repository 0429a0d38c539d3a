/*
 * Gson-mapped body that names a reader, a lock serial number and a device identifier, each set and
 * read through a plain accessor.
 */
package com.dallanex.kastlesdk.services.api.model.networkrequest;

import com.google.gson.annotations.SerializedName;

public class KSAllegionLockTourRequest {
    /**
     * A boxed Integer rather than an int, so the reader id can stay null when unset; default Gson
     * output then leaves out the ReaderId key instead of sending 0.
     */
    @SerializedName("ReaderId")
    private Integer mReaderId;

    @SerializedName("LockSerialNumber")
    private String mLockSerialNumber;

    @SerializedName("DeviceUniqueId")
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
