/*
 * Fetches a list of ClientInfoData entries for changing tenancy and posts a chosen tenant id.
 * getTenancyChange decodes that list from a GET, and setTenancyChange sends a one-key JSON body
 * and decodes a String from the reply.
 */
package com.dalteza.fusionapplication.data.repository;

import com.dalteza.fusionapplication.data.ApiRequest;
import com.dalteza.fusionapplication.data.ApiRequestClient;
import com.dalteza.fusionapplication.data.ResponseCallback;
import com.dalteza.fusionapplication.data.ServerResponseModel;
import com.dalteza.fusionapplication.data.model.response.changeBuilding.ClientInfoData;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TenancyRepository extends ApiRequest {

    public void getTenancyChange(final ResponseCallback<ArrayList<ClientInfoData>> callback) {
        String url = buildRequestUrl(null, "getTenancyChange", callback);

        Type type = new TypeToken<ServerResponseModel<ArrayList<ClientInfoData>>>() {
        }.getType();

        new ApiRequestClient()
                .configure(0, url)
                .get("getTenancyChange", type, callback);
    }

    public void setTenancyChange(String tenantId, final ResponseCallback<String> callback) {
        Map<String, Object> payload = new HashMap<>();
        // The key is "tenantid" with no underscore, the same key that PinRepository uses for its
        // tenant PIN request.
        payload.put("tenantid", tenantId);
        String url = buildRequestUrl(null, "setTenancyChange", callback);

        JsonElement jsonPayload = toJsonPayload(payload, "setTenancyChange", callback);
        Type type = new TypeToken<ServerResponseModel<String>>() {
        }.getType();

        new ApiRequestClient()
                .configure(1, url)
                .postJson("setTenancyChange", type, jsonPayload, callback);
    }
}
