package com.dallanex.kastlesdk.services.api.model.networkresponse;

import serialization.ExposedField;
import serialization.JsonKey;

/**
 * data is null if the response has no Data object; check before reading preferences.
 */
public class KSGetAppPreferenceNetworkResponse extends KSBaseNetworkResponse {

    @JsonKey("Data")
    @ExposedField
    private KSGetAppPreferenceNetworkData data;

    public KSGetAppPreferenceNetworkData getData() {
        return data;
    }

    public void setData(KSGetAppPreferenceNetworkData data) {
        this.data = data;
    }
}
