/*
 * Response that wraps a KSValidateUserData payload in data on top of KSServiceResponse. The
 * payload is null until setData stores one.
 */
package com.dallanex.kastlesdk.services.api.model.response;

import com.dallanex.kastlesdk.services.api.model.KSServiceResponse;

public class KSValidateUserResponse extends KSServiceResponse{
    private KSValidateUserData data;

    public KSValidateUserData getData() {
        return data;
    }

    public void setData(KSValidateUserData data) {
        this.data = data;
    }
}
