/*
 * Response that wraps a KSSetElevatorFloorPreferenceData payload in data on top of
 * KSServiceResponse. The field is null until setData is called.
 */
package com.dallanex.kastlesdk.services.api.model.response;

import com.dallanex.kastlesdk.services.api.model.KSServiceResponse;

public class KSSetElevatorFloorPreferenceResponse extends KSServiceResponse {

    private KSSetElevatorFloorPreferenceData data;

    public KSSetElevatorFloorPreferenceData getData() {
        return data;
    }

    public void setData(KSSetElevatorFloorPreferenceData data) {
        this.data = data;
    }
}
