/*
 * Response that wraps a KSAllegionTourCredentialsData payload in data on top of KSServiceResponse.
 * The field is null until set.
 */
package com.dallanex.kastlesdk.services.api.model.response;

import com.dallanex.kastlesdk.services.api.model.KSServiceResponse;

public class KSAllegionTourCredentialResponse extends KSServiceResponse{
    private KSAllegionTourCredentialsData data;

    public KSAllegionTourCredentialsData getData() {
        return data;
    }

    public void setData(KSAllegionTourCredentialsData data) {
        this.data = data;
    }
}
