/*
 * Response that wraps a KSElevatorFloorPreferences payload in data, alongside KSServiceResponse's
 * own fields. The payload is null until set.
 */
package com.dallanex.kastlesdk.services.api.model.response;

import com.dallanex.kastlesdk.services.api.model.KSServiceResponse;

public class KSGetElevatorFloorPreferenceResponse extends KSServiceResponse {
    private KSElevatorFloorPreferences data;

    public KSElevatorFloorPreferences getData() {
        return data;
    }

    public void setData(KSElevatorFloorPreferences data) {
        this.data = data;
    }
}
