/*
 * Reads and redeems offers. The two reads use get on the "getOffer" endpoint with configure given
 * 0; getOfferById passes an offer id to buildRequestUrl and getOffers passes none. The redeem call
 * builds a JSON body with the offer id, pin and capture fields and posts it to "putOffer" with
 * configure given 1. Every call expects OffersResponse wrapped in ServerResponseModel.
 */
package com.dalteza.fusionapplication.data.repository;

import com.dalteza.fusionapplication.data.ApiRequest;
import com.dalteza.fusionapplication.data.ApiRequestClient;
import com.dalteza.fusionapplication.data.ResponseCallback;
import com.dalteza.fusionapplication.data.ServerResponseModel;
import com.dalteza.fusionapplication.data.model.request.offers.OffersRequest;
import com.dalteza.fusionapplication.data.model.response.offers.OffersResponse;
import com.dalteza.fusionapplication.utility.StringUtils;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class OffersRepository extends ApiRequest {

    /**
     * Fetches a single offer; its id is passed to buildRequestUrl in the params map.
     */
    public void getOfferById(OffersRequest request, ResponseCallback<OffersResponse> callback) {
        Type offersResponseType = new TypeToken<ServerResponseModel<OffersResponse>>() {}.getType();

        Map<String, Object> params = new HashMap<>();
        params.put("offer_id", request.offerId);

        String url = buildRequestUrl(params, "getOffer", callback);

        new ApiRequestClient().configure(0, url)
                .get("getOffer", offersResponseType, callback);

    }

    /**
     * Calls the same "getOffer" endpoint as getOfferById but with no parameters at all.
     */
    public void getOffers(ResponseCallback<OffersResponse> callback) {
        Type offersResponseType = new TypeToken<ServerResponseModel<OffersResponse>>() {}.getType();

        String url = buildRequestUrl(null, "getOffer", callback);

        new ApiRequestClient().configure(0, url)
                .get("getOffer", offersResponseType, callback);

    }

    /**
     * Redeems an offer by posting its id and the entered pin.
     */
    public void putOffer(OffersRequest request, ResponseCallback<OffersResponse> callback) {
        Type offersResponseType = new TypeToken<ServerResponseModel<OffersResponse>>() {}.getType();

        Map<String, Object> params = new HashMap<>();
        params.put("offer_id", request.offerId);
        params.put("offer_pin", request.pinEntry);

        // capture_fields is always sent; null or empty input is replaced with an empty list so the
        // body always holds an array.
        if (StringUtils.hasItems(request.captureFields)) {
            params.put("capture_fields", request.captureFields);
        } else {
            params.put("capture_fields", new ArrayList<>());
        }

        String url = buildRequestUrl(null, "putOffer", callback);
        JsonElement payload = toJsonPayload(params, "putOffer", callback);

        new ApiRequestClient().configure(1, url)
                .postJson("putOffer", offersResponseType, payload, callback);

    }
}
