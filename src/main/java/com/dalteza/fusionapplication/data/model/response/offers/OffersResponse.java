package com.dalteza.fusionapplication.data.model.response.offers;

import com.dalteza.fusionapplication.data.model.CBREList;

/**
 * getOffer / putOffer: the offers, with the server's success message.
 */
public class OffersResponse extends CBREList<OfferModel> {
}
