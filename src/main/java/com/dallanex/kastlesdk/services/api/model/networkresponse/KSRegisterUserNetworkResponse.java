/*
 * Wraps the register-user payload under the JSON key Data, alongside whatever
 * KSBaseNetworkResponse carries.
 */
package com.dallanex.kastlesdk.services.api.model.networkresponse;

import com.google.gson.annotations.SerializedName;

public class KSRegisterUserNetworkResponse extends KSBaseNetworkResponse {

    @SerializedName("Data")
    private KSRegisterUserNetworkData Data;

    public KSRegisterUserNetworkData getData() {
        return Data;
    }

    public void setData(KSRegisterUserNetworkData mData) {
        this.Data = mData;
    }
}
