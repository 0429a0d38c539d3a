package com.dallanex.kastlesdk.services.api.model.networkresponse;

import serialization.JsonKey;

public class KSOfflineLockNetworkResponse extends KSBaseNetworkResponse {

    /**
     * Null when the response has no Data object; check before use.
     */
    @JsonKey("Data")
    private KSOfflineLockNetworkData Data;

    public KSOfflineLockNetworkData getData() {
        return Data;
    }

    public void setData(KSOfflineLockNetworkData data) {
        Data = data;
    }
}
