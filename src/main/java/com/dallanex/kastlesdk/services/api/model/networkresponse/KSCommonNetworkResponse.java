package com.dallanex.kastlesdk.services.api.model.networkresponse;

import serialization.JsonKey;

public class KSCommonNetworkResponse extends KSBaseNetworkResponse {

    /**
     * Data is kept as a raw string; any structure inside it is left to the caller to parse.
     */
    @JsonKey("Data")
    private String mData;

    public String getData() {
        return mData;
    }

    public void setData(String data) {
        mData = data;
    }
}
