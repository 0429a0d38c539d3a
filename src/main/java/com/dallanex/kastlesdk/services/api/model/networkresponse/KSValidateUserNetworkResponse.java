package com.dallanex.kastlesdk.services.api.model.networkresponse;

import dh.c_2;

public class KSValidateUserNetworkResponse extends KSBaseNetworkResponse {

    /**
     * Null until set; check it before reading the nested user fields.
     */
    @c_2("Data")
    private KSValidateUserNetworkData Data;

    public KSValidateUserNetworkData getData() {
        return Data;
    }

    public void setData(KSValidateUserNetworkData data) {
        Data = data;
    }
}
