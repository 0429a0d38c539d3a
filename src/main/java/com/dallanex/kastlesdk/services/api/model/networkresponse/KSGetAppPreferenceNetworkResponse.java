/*
 * Response model that adds to KSBaseNetworkResponse a Data object, which Gson parses into
 * KSGetAppPreferenceNetworkData and leaves null when the JSON has no Data key.
 */
package com.dallanex.kastlesdk.services.api.model.networkresponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class KSGetAppPreferenceNetworkResponse extends KSBaseNetworkResponse {

    @SerializedName("Data")
    @Expose
    private KSGetAppPreferenceNetworkData data;

    public KSGetAppPreferenceNetworkData getData() {
        return data;
    }

    public void setData(KSGetAppPreferenceNetworkData data) {
        this.data = data;
    }
}
