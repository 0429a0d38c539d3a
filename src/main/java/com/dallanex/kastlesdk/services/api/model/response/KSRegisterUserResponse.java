/*
 * Response that wraps a KSRegisterUserData payload in data on top of KSServiceResponse. The
 * payload is null until setData runs.
 */
package com.dallanex.kastlesdk.services.api.model.response;

import com.dallanex.kastlesdk.services.api.model.KSServiceResponse;

public class KSRegisterUserResponse extends KSServiceResponse {
    private KSRegisterUserData data;

    public KSRegisterUserData getData() {
        return data;
    }

    public void setData(KSRegisterUserData data) {
        this.data = data;
    }
}
