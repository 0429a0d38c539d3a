package com.dallanex.kastlesdk.services.api.model.networkresponse;

import dh.c_2;

public class KSAllegionKeyNetworkResponse extends KSBaseNetworkResponse {


    /**
     * Returns null until setData is called, so check it before reading any fields.
     */
    public KSAllegionKeyResponseData getData() {
        return Data;
    }

    public void setData(KSAllegionKeyResponseData data) {
        this.Data = data;
    }

    @c_2(value = "Data")
    private KSAllegionKeyResponseData Data;


}
