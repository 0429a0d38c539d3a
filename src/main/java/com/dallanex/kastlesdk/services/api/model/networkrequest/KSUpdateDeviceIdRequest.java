package com.dallanex.kastlesdk.services.api.model.networkrequest;

import dh.c_2;

public class KSUpdateDeviceIdRequest {

    @c_2(value = "DeviceRegistrationID")
    private String DeviceRegistrationID;

    /**
     * The accessor names say DeviceId, but the field they read and write is DeviceRegistrationID.
     */
    public String getDeviceId() {
        return DeviceRegistrationID;
    }

    public void setDeviceId(String pdeviceId) {
        DeviceRegistrationID = pdeviceId;
    }
}
