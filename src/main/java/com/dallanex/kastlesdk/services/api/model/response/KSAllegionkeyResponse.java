/*
 * Response that wraps a KSAllegionKeyResponseData payload in data, alongside what
 * KSServiceResponse carries. The payload is null until setData is called.
 */
package com.dallanex.kastlesdk.services.api.model.response;

import com.dallanex.kastlesdk.services.api.model.KSServiceResponse;
import com.dallanex.kastlesdk.services.api.model.networkresponse.KSAllegionKeyResponseData;

public class KSAllegionkeyResponse extends KSServiceResponse {
    private KSAllegionKeyResponseData data;

    public KSAllegionKeyResponseData getData() {
        return data;
    }

    public void setData(KSAllegionKeyResponseData data) {
        this.data = data;
    }
}
