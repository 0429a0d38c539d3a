/*
 * Response that carries a KSNonBleReadersNetworkData payload in data on top of KSServiceResponse.
 * The field holds whatever reference setData last received and is null by default.
 */
package com.dallanex.kastlesdk.services.api.model.response;

import com.dallanex.kastlesdk.services.api.model.KSServiceResponse;
import com.dallanex.kastlesdk.services.api.model.networkresponse.KSNonBleReadersNetworkData;

public class KSNonBleReadersResponse extends KSServiceResponse {
    private KSNonBleReadersNetworkData data;

    public KSNonBleReadersNetworkData getData() {
        return data;
    }

    public void setData(KSNonBleReadersNetworkData data) {
        this.data = data;
    }
}
