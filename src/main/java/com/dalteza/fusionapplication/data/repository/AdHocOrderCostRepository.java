/*
 * Builds the JSON body for an ad hoc order cost quote from an AdHocOrderCostRequest, posts it, and
 * decodes the reply as AdHocOrderCostResponse. The body names the item by at most one of service,
 * space or event id, adds that kind's optional fields, and always has order_type and
 * capture_fields.
 */
package com.dalteza.fusionapplication.data.repository;

import com.dalteza.fusionapplication.data.ApiRequest;
import com.dalteza.fusionapplication.data.ApiRequestClient;
import com.dalteza.fusionapplication.data.ResponseCallback;
import com.dalteza.fusionapplication.data.ServerResponseModel;
import com.dalteza.fusionapplication.data.model.request.adhocorder.AdHocOrderCostRequest;
import com.dalteza.fusionapplication.data.model.response.adhocorder.AdHocOrderCostResponse;
import com.dalteza.fusionapplication.utility.StringUtils;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AdHocOrderCostRepository extends ApiRequest {

    public void getAdHocOrderCost(AdHocOrderCostRequest request, final ResponseCallback<AdHocOrderCostResponse> callback) {
        Map<String, Object> payload = new HashMap<>();

        payload.put("order_type", request.orderType);

        // The checks run in priority order: a non-blank serviceId wins, then spaceId, then
        // eventId. For example, with serviceId "S1" and spaceId "P2" both set, only serviceid is
        // sent and any space date, time and duration are dropped. With none set, only order_type
        // and capture_fields go out.
        if (StringUtils.isNotBlank(request.serviceId)) {
            payload.put("serviceid", request.serviceId);
        } else if (StringUtils.isNotBlank(request.spaceId)) {
            payload.put("space_id", request.spaceId);
            // optionals
            if (StringUtils.isNotBlank(request.spacesDate))
                payload.put("date", request.spacesDate);
            if (StringUtils.isNotBlank(request.spacesStartTime))
                payload.put("time_start", request.spacesStartTime);
            // spacesDuration is a nullable object that is sent as text through String.valueOf,
            // unlike the other optional values, which are passed as they are.
            if (request.spacesDuration != null)
                payload.put("duration", String.valueOf(request.spacesDuration));
        } else if (StringUtils.isNotBlank(request.eventId)) {
            payload.put("eventid", request.eventId);
            // optionals
            if (StringUtils.isNotBlank(request.sessionId))
                payload.put("sessionid", request.sessionId);
            if (StringUtils.isNotBlank(request.sessionTime))
                payload.put("session_time", request.sessionTime);
        }

        // optional
        if (StringUtils.isNotEmpty(request.captureFields)) {
            payload.put("capture_fields", request.captureFields);
        } else {
            payload.put("capture_fields", new ArrayList<>());
        }

        String url = buildRequestUrl(null, "adHocOrderCost", callback);
        JsonElement jsonPayload = toJsonPayload(payload, "adHocOrderCost", callback);

        // The anonymous TypeToken subclass keeps the full generic type
        // ServerResponseModel<AdHocOrderCostResponse> at runtime, which type erasure would
        // otherwise lose, so Gson can decode the wrapped data.
        Type type = new TypeToken<ServerResponseModel<AdHocOrderCostResponse>>() {
        }.getType();

        new ApiRequestClient()
                .configure(1, url)
                .postJson("adHocOrderCost", type, jsonPayload, callback);
    }
}
