/*
 * Response envelope that places a KSAuthorizedReadersNetworkData under the Data key, next to the
 * inherited status fields.
 */
package com.dallanex.kastlesdk.services.api.model.networkresponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class KSAuthorizedReadersNetworkResponse extends KSBaseNetworkResponse {

    /**
     * Null when the response has no Data object, so check it for null before reading any nested
     * list.
     */
    @Expose
    @SerializedName(value = "Data")
    private KSAuthorizedReadersNetworkData data;

    public KSAuthorizedReadersNetworkData getData() {
        return data;
    }

    public void setData(KSAuthorizedReadersNetworkData data) {
        this.data = data;
    }
}
