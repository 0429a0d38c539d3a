/*
 * Adds the user validation payload, read from the JSON key Data, to the fields inherited from
 * KSBaseNetworkResponse; Data stays null when the reply has no Data object.
 */
package com.dallanex.kastlesdk.services.api.model.networkresponse;

import com.google.gson.annotations.SerializedName;

public class KSValidateUserNetworkResponse extends KSBaseNetworkResponse {

    @SerializedName("Data")
    private KSValidateUserNetworkData Data;

    public KSValidateUserNetworkData getData() {
        return Data;
    }

    public void setData(KSValidateUserNetworkData data) {
        Data = data;
    }
}
