/*
 * Response model that adds to KSBaseNetworkResponse a single Data value, which Gson reads from the
 * JSON key "Data" as a plain string.
 */
package com.dallanex.kastlesdk.services.api.model.networkresponse;

import com.google.gson.annotations.SerializedName;

public class KSCommonNetworkResponse extends KSBaseNetworkResponse {

    @SerializedName("Data")
    private String mData;

    public String getData() {
        return mData;
    }

    public void setData(String data) {
        mData = data;
    }
}
