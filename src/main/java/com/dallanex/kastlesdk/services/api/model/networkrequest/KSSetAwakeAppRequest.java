package com.dallanex.kastlesdk.services.api.model.networkrequest;

import com.dallanex.kastlesdk.services.api.model.request.KSCardDetails;
import com.dallanex.kastlesdk.services.api.model.request.KSCardholderDetails;

import dh.c_2;

/**
 * Carries cardholder and card details together. No constructor fills them, so both start null and
 * stay null unless set.
 */
public class KSSetAwakeAppRequest {

    @c_2(value = "CardholderDetails")
    private KSCardholderDetails mCardholderDetails;

    @c_2(value = "CardDetails")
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
