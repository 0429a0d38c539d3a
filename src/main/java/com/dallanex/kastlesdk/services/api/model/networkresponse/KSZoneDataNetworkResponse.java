/*
 * Response envelope for zone data: it inherits the common fields of KSBaseNetworkResponse and adds
 * the zone detail payload read from the JSON key Data.
 */
package com.dallanex.kastlesdk.services.api.model.networkresponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class KSZoneDataNetworkResponse extends KSBaseNetworkResponse {

    @Expose
    @SerializedName("Data")
    private KSZoneDetailNetworkData mData;

    public KSZoneDetailNetworkData getData() {
        return mData;
    }

    public void setData(KSZoneDetailNetworkData data) {
        mData = data;
    }
}
