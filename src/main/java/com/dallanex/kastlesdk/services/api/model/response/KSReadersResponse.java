/*
 * Response that wraps a KSReadersData payload in data on top of KSServiceResponse. The payload is
 * null until set.
 */
package com.dallanex.kastlesdk.services.api.model.response;

import com.dallanex.kastlesdk.services.api.model.KSServiceResponse;

public class KSReadersResponse extends KSServiceResponse {
    private KSReadersData data;

    public KSReadersData getData() {
        return data;
    }

    public void setData(KSReadersData data) {
        this.data = data;
    }
}
