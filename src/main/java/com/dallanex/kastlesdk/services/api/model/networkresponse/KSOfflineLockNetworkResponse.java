/*
 * Response model that adds to KSBaseNetworkResponse a Data object, which Gson parses into
 * KSOfflineLockNetworkData and leaves null when absent.
 */
package com.dallanex.kastlesdk.services.api.model.networkresponse;

import com.google.gson.annotations.SerializedName;

public class KSOfflineLockNetworkResponse extends KSBaseNetworkResponse {

    @SerializedName("Data")
    private KSOfflineLockNetworkData Data;

    public KSOfflineLockNetworkData getData() {
        return Data;
    }

    public void setData(KSOfflineLockNetworkData data) {
        Data = data;
    }
}
