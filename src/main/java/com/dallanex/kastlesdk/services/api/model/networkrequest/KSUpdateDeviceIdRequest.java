/*
 * Request body that sends one string under the JSON key DeviceRegistrationID.
 */
package com.dallanex.kastlesdk.services.api.model.networkrequest;

import com.google.gson.annotations.SerializedName;

public class KSUpdateDeviceIdRequest {

    @SerializedName(value = "DeviceRegistrationID")
    private String DeviceRegistrationID;

    /**
     * The accessors are named DeviceId, but they read and write the DeviceRegistrationID field,
     * and that is the key the JSON uses.
     */
    public String getDeviceId() {
        return DeviceRegistrationID;
    }

    public void setDeviceId(String pdeviceId) {
        DeviceRegistrationID = pdeviceId;
    }
}
