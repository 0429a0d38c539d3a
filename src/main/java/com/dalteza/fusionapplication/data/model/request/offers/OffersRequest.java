package com.dalteza.fusionapplication.data.model.request.offers;

import java.util.List;

/**
 * getOffer / putOffer: the offer, the redemption PIN and the captured form fields.
 */
public class OffersRequest {
    public String offerId;
    public String pinEntry;
    public List<?> captureFields;

    public OffersRequest(String offerId, String pinEntry, List<?> captureFields) {
        this.offerId = offerId;
        this.pinEntry = pinEntry;
        this.captureFields = captureFields;
    }

    public OffersRequest(int offerId, String pinEntry, List<?> captureFields) {
        this(String.valueOf(offerId), pinEntry, captureFields);
    }
}
