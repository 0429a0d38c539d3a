package com.dallanex.kastlesdk.services.api.model.networkresponse;

import dh.c_2;

/**
 * Deprecated wrapper. getData returns null until setData is called.
 */
@Deprecated
public class KSAllegionLockTourNetworkResponse extends KSBaseNetworkResponse {


    public KSAllegionLockTourResponseData getData() {
        return Data;
    }

    public void setData(KSAllegionLockTourResponseData data) {
        this.Data = data;
    }

    @c_2(value = "Data")
    private KSAllegionLockTourResponseData Data;


}
