package com.dallanex.kastlesdk.services.api.model.networkresponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Class responsible to store the network callback data
 */
public class KSUpdatePKOCCredentialsNetworkResponse extends KSBaseNetworkResponse {

    /*
    Member elements
     */
    @Expose
    @SerializedName("Data")
    private KSUpdatePKOCCredentialsNetworkData mData;

    /**
     * Get response network data
     *
     * @return the response network data
     */
    public KSUpdatePKOCCredentialsNetworkData getData() {
        // Returns the stored reference, so changes made through it show in this response.
        return mData;
    }

    /**
     * Set the network response data
     *
     * @param data the response network data
     */
    public void setData(KSUpdatePKOCCredentialsNetworkData data) {
        // Replaces the payload; null is accepted and getData then returns null.
        this.mData = data;
    }
}
