package com.dalteza.fusionapplication.data.repository;

import com.dalteza.fusionapplication.data.ApiRequest;
import com.dalteza.fusionapplication.data.ApiRequestClient;
import com.dalteza.fusionapplication.data.ResponseCallback;
import com.dalteza.fusionapplication.data.ServerResponseModel;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class AnalyticsRepository extends ApiRequest {

    public void putAnalyticsEvents(JsonElement events, final ResponseCallback<Object> callback) {
        Map<String, Object> payload = new HashMap<>();
        // The events are already in JsonElement form and are nested under "events" in the outer body. The
        // response type is Object, so no fields are mapped.
        payload.put("events", events);
        String url = buildRequestUrl(null, "putAnalyticsEvents", callback);

        JsonElement jsonPayload = toJsonPayload(payload, "putAnalyticsEvents", callback);
        Type type = new TypeToken<ServerResponseModel<Object>>() {
        }.getType();

        new ApiRequestClient()
                .configure(1, url)
                .postJson("putAnalyticsEvents", type, jsonPayload, callback);
    }
}
