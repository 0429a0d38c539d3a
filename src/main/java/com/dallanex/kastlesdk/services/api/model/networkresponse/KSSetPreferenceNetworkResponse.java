/*
 * Set-preference response whose Data JSON key maps to a string, stored in mData and returned by
 * getData.
 */
package com.dallanex.kastlesdk.services.api.model.networkresponse;

import com.google.gson.annotations.SerializedName;

public class KSSetPreferenceNetworkResponse extends KSBaseNetworkResponse {

    @SerializedName("Data")
    private String mData;

    public String getData() {
        return mData;
    }

    public void setData(String mData) {
        this.mData = mData;
    }

}
