package com.dallanex.kastlesdk.services.api.model.networkresponse;

import dh.ExposedField;
import dh.JsonKey;

/**
 * Class responsible to store the network response data
 */
public class KSUpdatePKOCCredentialsNetworkData {

    /**
     * A single card under the singular CardDetail key, unlike CardDetails in
     * KSRegisterUserNetworkData.
     */
    @ExposedField
    @JsonKey("CardDetail")
    private KSCardDetailsNetworkData CardDetail;

    public KSCardDetailsNetworkData getCardDetail() {
        return CardDetail;
    }

    public void setCardDetail(KSCardDetailsNetworkData mData) {
        this.CardDetail = mData;
    }
}
