/*
 * Holds the payload of a PKOC credential update: one card-detail object that Gson reads from the
 * CardDetail key, and that KSUpdatePKOCCredentialsNetworkResponse wraps under Data.
 */
package com.dallanex.kastlesdk.services.api.model.networkresponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Class responsible to store the network response data
 */
public class KSUpdatePKOCCredentialsNetworkData {

    @Expose
    @SerializedName("CardDetail")
    private KSCardDetailsNetworkData CardDetail;

    public KSCardDetailsNetworkData getCardDetail() {
        return CardDetail;
    }

    public void setCardDetail(KSCardDetailsNetworkData mData) {
        this.CardDetail = mData;
    }
}
