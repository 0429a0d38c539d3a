/*
 * Remote unlock response whose Data key holds a plain string instead of a nested object.
 */
package com.dallanex.kastlesdk.services.api.model.networkresponse;

import com.google.gson.annotations.SerializedName;

public class KSRemoteUnlockNetworkResponse extends KSBaseNetworkResponse {

    @SerializedName("Data")
    private String Data;

    public String getData() {
        return Data;
    }

    public void setData(String mData) {
        this.Data = mData;
    }
}
