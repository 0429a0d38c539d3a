/*
 * Deprecated response envelope that wraps a KSAllegionLockTourResponseData under the Data key,
 * next to the status fields from KSBaseNetworkResponse.
 */
package com.dallanex.kastlesdk.services.api.model.networkresponse;

import com.google.gson.annotations.SerializedName;

@Deprecated
public class KSAllegionLockTourNetworkResponse extends KSBaseNetworkResponse {


    public KSAllegionLockTourResponseData getData() {
        return Data;
    }

    public void setData(KSAllegionLockTourResponseData data) {
        this.Data = data;
    }

    /**
     * Stays null if the response has no Data object.
     */
    @SerializedName(value = "Data")
    private KSAllegionLockTourResponseData Data;


}
