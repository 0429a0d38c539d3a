package com.dallanex.kastlesdk.services.api.model.networkresponse;

import dh.JsonKey;

public class KSRemoteUnlockNetworkResponse extends KSBaseNetworkResponse {

    /**
     * Data is a plain string here, not a nested object.
     */
    @JsonKey("Data")
    private String Data;

    public String getData() {
        return Data;
    }

    public void setData(String mData) {
        this.Data = mData;
    }
}
