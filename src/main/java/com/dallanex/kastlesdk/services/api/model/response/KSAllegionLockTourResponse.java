/*
 * Deprecated response that adds one KSAllegionLockTourResponseData payload, held in data, to what
 * KSServiceResponse carries. The payload stays null until setData is called.
 */
package com.dallanex.kastlesdk.services.api.model.response;

import com.dallanex.kastlesdk.services.api.model.KSServiceResponse;
import com.dallanex.kastlesdk.services.api.model.networkresponse.KSAllegionLockTourResponseData;

@Deprecated
public class KSAllegionLockTourResponse extends KSServiceResponse {
    private KSAllegionLockTourResponseData data;

    public KSAllegionLockTourResponseData getData() {
        return data;
    }

    public void setData(KSAllegionLockTourResponseData data) {
        this.data = data;
    }
}
