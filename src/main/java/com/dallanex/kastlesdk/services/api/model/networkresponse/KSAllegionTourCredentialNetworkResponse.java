/*
 * Response envelope carrying a KSAllegionTourCredentialsNetworkData under the Data key, on top of
 * the inherited status fields.
 */
package com.dallanex.kastlesdk.services.api.model.networkresponse;

import com.google.gson.annotations.SerializedName;

public class KSAllegionTourCredentialNetworkResponse extends KSBaseNetworkResponse {

    /**
     * Null when the JSON lacks a Data key, because Gson leaves the field unset.
     */
    @SerializedName(value = "Data")
    private KSAllegionTourCredentialsNetworkData Data;

    public KSAllegionTourCredentialsNetworkData getData() {
        return Data;
    }

    public void setData(KSAllegionTourCredentialsNetworkData data) {
        this.Data = data;
    }

}
