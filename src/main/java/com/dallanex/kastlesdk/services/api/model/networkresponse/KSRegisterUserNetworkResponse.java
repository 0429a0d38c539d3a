package com.dallanex.kastlesdk.services.api.model.networkresponse;

import dh.JsonKey;

public class KSRegisterUserNetworkResponse extends KSBaseNetworkResponse {

    /**
     * Payload under the Data key; null until set.
     */
    @JsonKey("Data")
    private KSRegisterUserNetworkData Data;

    public KSRegisterUserNetworkData getData() {
        return Data;
    }

    public void setData(KSRegisterUserNetworkData mData) {
        this.Data = mData;
    }
}
