package com.dallanex.kastlesdk.services.api.model.networkresponse;

import dh.ExposedField;
import dh.JsonKey;

/**
 * Class responsible to store the network callback data
 */
public class KSUpdatePKOCCredentialsNetworkResponse extends KSBaseNetworkResponse {

    /*
    Member elements
     */
    @ExposedField
    @JsonKey("Data")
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
