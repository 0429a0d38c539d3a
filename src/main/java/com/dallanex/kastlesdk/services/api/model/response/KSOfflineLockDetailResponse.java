/*
 * Response that carries a KSOfflineLockNetworkData payload in data on top of KSServiceResponse.
 * The getter returns the stored reference, which is null until set.
 */
package com.dallanex.kastlesdk.services.api.model.response;

import com.dallanex.kastlesdk.services.api.model.KSServiceResponse;
import com.dallanex.kastlesdk.services.api.model.networkresponse.KSOfflineLockNetworkData;

public class KSOfflineLockDetailResponse extends KSServiceResponse {
    private KSOfflineLockNetworkData data;

    public KSOfflineLockNetworkData getData() {
        return data;
    }

    public void setData(KSOfflineLockNetworkData data) {
        this.data = data;
    }
}
