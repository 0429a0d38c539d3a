/*
 * Groups the concierge and scanned-service calls. Reads use get with configure given 0, and any
 * filters go into the map passed to buildRequestUrl. Writes use postJson with configure given 1,
 * build the URL with no parameters, and put their fields in a map that toJsonPayload turns into
 * the body. Optional fields are left out of the map when they hold no value, and capture_fields is
 * always sent, falling back to an empty list. Each call makes its own client and reports through
 * the caller's callback.
 */
package com.dalteza.fusionapplication.data.repository;

import com.dalteza.fusionapplication.data.ApiRequest;
import com.dalteza.fusionapplication.data.ApiRequestClient;
import com.dalteza.fusionapplication.data.ResponseCallback;
import com.dalteza.fusionapplication.data.ResponseEnvelope;
import com.dalteza.fusionapplication.data.ServerResponseModel;
import com.dalteza.fusionapplication.data.model.request.concierge.GetServicesRequest;
import com.dalteza.fusionapplication.data.model.request.concierge.PutServicesRequest;
import com.dalteza.fusionapplication.data.model.request.concierge.SetServiceRequest;
import com.dalteza.fusionapplication.data.model.request.qrscan.GetScanServiceRequest;
import com.dalteza.fusionapplication.data.model.request.qrscan.PutServiceRequest;
import com.dalteza.fusionapplication.data.model.response.concierge.ConciergeRequestsResponse;
import com.dalteza.fusionapplication.data.model.response.concierge.ConciergeResponse;
import com.dalteza.fusionapplication.data.model.response.qrscan.PutServiceResponse;
import com.dalteza.fusionapplication.data.model.response.qrscan.ScanServiceResponse;
import com.dalteza.fusionapplication.data.model.response.qrscan.SetServiceResponse;
import com.dalteza.fusionapplication.utility.StringUtils;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ConciergeRepository extends ApiRequest {

    /**
     * Fetches the current user's concierge requests with no parameters of its own.
     */
    public void getMyConciergeRequests(ResponseCallback<ConciergeRequestsResponse> callback) {
        Type conciergeRequestsResponseType = new TypeToken<ServerResponseModel<ConciergeRequestsResponse>>() {}.getType();

        String url = buildRequestUrl(null, "getMyConciergeRequests", callback);

        new ApiRequestClient().configure(0, url)
                .get("getMyConciergeRequests", conciergeRequestsResponseType, callback);
    }

    /**
     * Looks up one service request by id; the hash and password from the scan request go into the
     * map given to buildRequestUrl, not into a body.
     */
    public void getScanService(GetScanServiceRequest getScanRequest, ResponseCallback<ScanServiceResponse> callback) {
        Type scanServiceResponseType = new TypeToken<ServerResponseModel<ScanServiceResponse>>() {}.getType();

        Map<String, Object> params = new HashMap<>();
        params.put("servicerequestid", getScanRequest.serviceRequestId);
        params.put("hash", getScanRequest.hash);
        params.put("password", getScanRequest.password);

        String url = buildRequestUrl(params, "getServiceRequest", callback);

        new ApiRequestClient().configure(0, url)
                .get("getServiceRequest", scanServiceResponseType, callback);
    }

    /**
     * Loads services, optionally narrowed by item id and by category; with neither set, the params
     * map stays empty and every service is requested.
     */
    public void getServices(GetServicesRequest getServicesRequest, ResponseCallback<ConciergeResponse> callback) {
        Type conciergeResponseType = new TypeToken<ServerResponseModel<ConciergeResponse>>() {}.getType();

        Map<String, Object> params = new HashMap<>();

        // An item id that is null or "" is omitted entirely rather than sent empty.
        if (getServicesRequest.itemId != null && !getServicesRequest.itemId.equals("")) {
            params.put("itemid", getServicesRequest.itemId);
        }

        if (StringUtils.hasText(getServicesRequest.category)) {
            params.put("category", getServicesRequest.category);
        }

        String url = buildRequestUrl(params, "getServices", callback);

        new ApiRequestClient().configure(0, url)
                .get("getServices", conciergeResponseType, callback);

    }

    /**
     * Posts only the subscription plan id to the notify-me endpoint; the other fields of the
     * request object are ignored here.
     */
    public void subscribeNotifyMe(PutServicesRequest putServicesRequest, ResponseCallback<ResponseEnvelope> callback) {
        Type putServicesResponseType = new TypeToken<ServerResponseModel<ResponseEnvelope>>() {}.getType();

        Map<String, Object> params = new HashMap<>();
        params.put("plan_id", putServicesRequest.subscriptionPlanId);

        String url = buildRequestUrl(null, "subscriptionNotifyMe", callback);

        JsonElement payload = toJsonPayload(params, "subscriptionNotifyMe", callback);

        new ApiRequestClient().configure(1, url)
                .postJson("subscriptionNotifyMe", putServicesResponseType, payload, callback);

    }

    /**
     * Sends a scanned service request's id, hash and password to the same "putServices" endpoint
     * that putServices uses, but with a different set of body fields.
     */
    public void putScanService(PutServiceRequest putServiceRequest, ResponseCallback<PutServiceResponse> callback) {
        Type serviceRequestResponseType = new TypeToken<ServerResponseModel<PutServiceResponse>>() {}.getType();

        Map<String, Object> params = new HashMap<>();

        params.put("servicerequestid", putServiceRequest.serviceRequestId);
        params.put("hash", putServiceRequest.hash);
        params.put("password", putServiceRequest.password);

        String url = buildRequestUrl(null, "putServices", callback);

        JsonElement payload = toJsonPayload(params, "putServices", callback);

        new ApiRequestClient().configure(1, url)
                .postJson("putServices", serviceRequestResponseType, payload, callback);
    }

    /**
     * Submits a new service order with customer details, capture fields, payment timing and an
     * optional plan.
     */
    public void putServices(PutServicesRequest putServicesRequest, ResponseCallback<PutServiceResponse> callback) {
        Type serviceRequestResponseType = new TypeToken<ServerResponseModel<PutServiceResponse>>() {}.getType();

        Map<String, Object> params = new HashMap<>();

        params.put("card_id", putServicesRequest.cardId);
        params.put("customer_company", putServicesRequest.company);
        params.put("customer_mobile", putServicesRequest.mobileNumber);
        params.put("customer_name", putServicesRequest.name);

        // capture_fields is always present in the body; null or empty input becomes an empty list,
        // so the server always receives an array.
        if (StringUtils.hasItems(putServicesRequest.captureFields)) {
            params.put("capture_fields", putServicesRequest.captureFields);
        } else {
            params.put("capture_fields", new ArrayList<>());
        }

        params.put("email_address", putServicesRequest.email);
        params.put("payment_timing", putServicesRequest.paymentTiming);

        // -1 marks "no plan": with subscriptionPlanId -1 the plan_id key is left out, while a
        // value of 5 is sent as plan_id 5.
        if (putServicesRequest.subscriptionPlanId != -1) {
            params.put("plan_id", putServicesRequest.subscriptionPlanId);
        }

        params.put("serviceid", putServicesRequest.serviceId);

        String url = buildRequestUrl(null, "putServices", callback);

        JsonElement payload = toJsonPayload(params, "putServices", callback);

        new ApiRequestClient().configure(1, url)
                .postJson("putServices", serviceRequestResponseType, payload, callback);

    }

    /**
     * Posts a service request with customer details; payment timing and card are optional and
     * added only when set.
     */
    public void setService(SetServiceRequest setServiceRequest, ResponseCallback<SetServiceResponse> callback) {
        Type conciergeRequestsResponseType = new TypeToken<ServerResponseModel<SetServiceResponse>>() {}.getType();

        Map<String, Object> params = new HashMap<>();

        params.put("serviceid", setServiceRequest.serviceId);
        params.put("customer_name", setServiceRequest.customName);
        params.put("customer_company", setServiceRequest.companyName);
        params.put("email_address", setServiceRequest.emailAddress);
        params.put("customer_mobile", setServiceRequest.customerMobile);

        if (StringUtils.hasItems(setServiceRequest.captureFields)) {
            params.put("capture_fields", setServiceRequest.captureFields);
        } else {
            params.put("capture_fields", new ArrayList<>());
        }

        // Payment timing without text is left out of the body rather than sent as an empty value.
        if (StringUtils.hasText(setServiceRequest.paymentTiming)) {
            params.put("payment_timing", setServiceRequest.paymentTiming);
        }

        // Only positive card ids are sent; a cardId of 0 or less leaves the card_id key out of the
        // body.
        if (setServiceRequest.cardId > 0) {
            params.put("card_id", setServiceRequest.cardId);
        }

        // The payload is built before the URL here, while other methods build the URL first; the
        // two steps do not depend on each other.
        JsonElement payload = toJsonPayload(params, "setServiceRequest", callback);

        String url = buildRequestUrl(null, "setServiceRequest", callback);

        new ApiRequestClient().configure(1, url)
                .postJson("setServiceRequest", conciergeRequestsResponseType, payload, callback);
    }
}
