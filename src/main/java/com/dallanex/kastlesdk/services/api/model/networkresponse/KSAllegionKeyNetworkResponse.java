/*
 * Response envelope that adds a Data object of key details to the status fields inherited from
 * KSBaseNetworkResponse.
 */
package com.dallanex.kastlesdk.services.api.model.networkresponse;

import com.google.gson.annotations.SerializedName;

public class KSAllegionKeyNetworkResponse extends KSBaseNetworkResponse {


    public KSAllegionKeyResponseData getData() {
        return Data;
    }

    public void setData(KSAllegionKeyResponseData data) {
        this.Data = data;
    }

    /**
     * Null when the JSON has no Data key, so check it for null before reading from it.
     */
    @SerializedName(value = "Data")
    private KSAllegionKeyResponseData Data;


}
