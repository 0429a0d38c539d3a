package com.dallanex.kastlesdk.services.api.model.networkresponse;

import serialization.ExposedField;
import serialization.JsonKey;

/**
 * data is null when the response has no Data object, so check it before reading either list.
 */
public class KSNonBleReadersNetworkResponse extends KSBaseNetworkResponse {
    @JsonKey("Data")
    @ExposedField
    private KSNonBleReadersNetworkData data;

    public KSNonBleReadersNetworkData getData() {
        return data;
    }

    public void setData(KSNonBleReadersNetworkData data) {
        this.data = data;
    }
}
