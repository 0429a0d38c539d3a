/*
 * Sends a PIN to the server for checking, either for a building or for a tenant within a building.
 * Both methods post a JSON body built from a map and decode the reply's data only as Object, so
 * the caller learns the result from the callback rather than from mapped fields.
 */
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

public class PinRepository extends ApiRequest {

    public void validateBuildingPin(String pin, String buildingId, final ResponseCallback<Object> callback) {
        Map<String, Object> payload = new HashMap<>();
        payload.put("pin", pin);
        payload.put("buildingid", buildingId);
        String url = buildRequestUrl(null, "validateBuildingPin", callback);

        JsonElement jsonPayload = toJsonPayload(payload, "validateBuildingPin", callback);
        // With Object as the data type, Gson maps the wrapped data to generic JSON values, not to
        // a model class.
        Type type = new TypeToken<ServerResponseModel<Object>>() {
        }.getType();

        new ApiRequestClient()
                .configure(1, url)
                .postJson("validateBuildingPin", type, jsonPayload, callback);
    }

    /**
     * Sends the same body as validateBuildingPin plus tenantid, posted to its own endpoint.
     */
    public void validateTenantPin(String pin, String buildingId, String tenantId, final ResponseCallback<Object> callback) {
        Map<String, Object> payload = new HashMap<>();
        payload.put("pin", pin);
        payload.put("buildingid", buildingId);
        payload.put("tenantid", tenantId);
        String url = buildRequestUrl(null, "validateTenantPin", callback);

        JsonElement jsonPayload = toJsonPayload(payload, "validateTenantPin", callback);
        Type type = new TypeToken<ServerResponseModel<Object>>() {
        }.getType();

        new ApiRequestClient()
                .configure(1, url)
                .postJson("validateTenantPin", type, jsonPayload, callback);
    }
}
