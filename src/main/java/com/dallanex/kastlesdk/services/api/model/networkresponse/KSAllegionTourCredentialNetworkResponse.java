package com.dallanex.kastlesdk.services.api.model.networkresponse;

import dh.c_2;

/**
 * Wraps the tour credential data. getData returns null until setData is called.
 */
public class KSAllegionTourCredentialNetworkResponse extends KSBaseNetworkResponse {

    @c_2(value = "Data")
    private KSAllegionTourCredentialsNetworkData Data;

    public KSAllegionTourCredentialsNetworkData getData() {
        return Data;
    }

    public void setData(KSAllegionTourCredentialsNetworkData data) {
        this.Data = data;
    }

}
