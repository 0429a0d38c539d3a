/*
 * Reports the accept or refuse choices for a batch of policies in a single POST. Each
 * PolicyRequestUnit becomes a small map of id and status, and the list of those maps is sent under
 * the "policy" key.
 */
package com.dalteza.fusionapplication.data.repository;

import com.dalteza.fusionapplication.data.ApiRequest;
import com.dalteza.fusionapplication.data.ApiRequestClient;
import com.dalteza.fusionapplication.data.ResponseCallback;
import com.dalteza.fusionapplication.data.ServerResponseModel;
import com.dalteza.fusionapplication.data.model.request.PolicyRequestUnit;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PolicyRepository extends ApiRequest {

    public void setPolicyAcceptance(List<PolicyRequestUnit> requests, final ResponseCallback<String> callback) {
        HashMap<String, Object> payload = new HashMap<>();

        List<HashMap<String, String>> requestsPayload = new ArrayList<>();
        // Keeps the order of the given units in the array; an empty list still posts an empty
        // "policy" array, while a null list throws here before any request is made.
        for (PolicyRequestUnit request : requests) {
            HashMap<String, String> unitPayload = new HashMap<>();
            unitPayload.put("id", request.id);
            // The unit's selection is sent under the key status, next to its id.
            unitPayload.put("status", request.selection);
            requestsPayload.add(unitPayload);
        }
        payload.put("policy", requestsPayload);

        String url = buildRequestUrl(null, "setPolicyAcceptance", callback);
        JsonElement jsonPayload = toJsonPayload(payload, "setPolicyAcceptance", callback);

        Type type = new TypeToken<ServerResponseModel<String>>() {
        }.getType();

        new ApiRequestClient()
                .configure(1, url)
                .postJson("setPolicyAcceptance", type, jsonPayload, callback);
    }
}
