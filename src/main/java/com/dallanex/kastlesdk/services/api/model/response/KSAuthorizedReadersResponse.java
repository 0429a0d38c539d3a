/*
 * Response that carries a KSAuthorizedReadersNetworkData payload in data on top of
 * KSServiceResponse. It does nothing beyond storing and returning the reference.
 */
package com.dallanex.kastlesdk.services.api.model.response;

import com.dallanex.kastlesdk.services.api.model.KSServiceResponse;
import com.dallanex.kastlesdk.services.api.model.networkresponse.KSAuthorizedReadersNetworkData;

public class KSAuthorizedReadersResponse extends KSServiceResponse {
    private KSAuthorizedReadersNetworkData data;

    public KSAuthorizedReadersNetworkData getData() {
        return data;
    }

    public void setData(KSAuthorizedReadersNetworkData data) {
        this.data = data;
    }
}
