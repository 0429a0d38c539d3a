package com.dallanex.kastlesdk.services.api.model.networkresponse;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of the SetAwakeApp endpoint; Data is a plain string.
 */
public class KSSetAwakeAppNetworkResponse extends KSBaseNetworkResponse {

    @SerializedName("Data")
    private String Data;

    public String getData() {
        return Data;
    }

    public void setData(String data) {
        this.Data = data;
    }
}
