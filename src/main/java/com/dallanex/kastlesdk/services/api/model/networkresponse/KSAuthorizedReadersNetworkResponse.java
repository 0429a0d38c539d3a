package com.dallanex.kastlesdk.services.api.model.networkresponse;

import dh.a_2;
import dh.c_2;

/**
 * Wraps the authorized readers data. getData returns null until setData is called.
 */
public class KSAuthorizedReadersNetworkResponse extends KSBaseNetworkResponse {

    @a_2
    @c_2(value = "Data")
    private KSAuthorizedReadersNetworkData data;

    public KSAuthorizedReadersNetworkData getData() {
        return data;
    }

    public void setData(KSAuthorizedReadersNetworkData data) {
        this.data = data;
    }
}
