/*
 * Request body that Gson writes as a JSON object holding two nested objects, CardholderDetails and
 * CardDetails, each set through its own setter.
 */
package com.dallanex.kastlesdk.services.api.model.networkrequest;

import com.dallanex.kastlesdk.services.api.model.request.KSCardDetails;
import com.dallanex.kastlesdk.services.api.model.request.KSCardholderDetails;

import com.google.gson.annotations.SerializedName;

public class KSSetAwakeAppRequest {

    @SerializedName(value = "CardholderDetails")
    private KSCardholderDetails mCardholderDetails;

    @SerializedName(value = "CardDetails")
    private KSCardDetails mcardDetails;

    public KSCardDetails getCardDetails() {
        return mcardDetails;
    }

    public KSCardholderDetails getCardholderDetails() {
        return mCardholderDetails;
    }

    public void setCardDetails(KSCardDetails mcardDetails) {
        this.mcardDetails = mcardDetails;
    }

    public void setCardholderDetails(KSCardholderDetails pcardholderDetails) {
        mCardholderDetails = pcardholderDetails;
    }
}
