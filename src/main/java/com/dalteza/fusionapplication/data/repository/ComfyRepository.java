/*
 * Wraps three endpoints of one location integration: a floor plan lookup and two location updates.
 * Each method picks a Gson target type, builds the URL, and fires a new ApiRequestClient. The
 * lookup passes its tenant id to buildRequestUrl and uses get, with configure given 0. The two
 * updates give buildRequestUrl no parameters; they put their fields in a map that toJsonPayload
 * turns into the body for postJson, with configure given 1. All results go to the caller's
 * callback; nothing here returns a value or keeps state between calls.
 */
package com.dalteza.fusionapplication.data.repository;

import com.dalteza.fusionapplication.data.ApiRequest;
import com.dalteza.fusionapplication.data.ApiRequestClient;
import com.dalteza.fusionapplication.data.ResponseCallback;
import com.dalteza.fusionapplication.data.ServerResponseModel;
import com.dalteza.fusionapplication.data.model.CBREList;
import com.dalteza.fusionapplication.data.model.request.comfy.FloorPlanRequest;
import com.dalteza.fusionapplication.data.model.request.comfy.SetLocationRequest;
import com.dalteza.fusionapplication.data.model.request.comfy.SetUserLocationRequest;
import com.dalteza.fusionapplication.data.model.response.comfy.FloorPlanResponse;
import com.dalteza.fusionapplication.data.model.response.comfy.SetLocationResponse;
import com.dalteza.fusionapplication.data.model.response.comfy.SetUserLocationResponse;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class ComfyRepository extends ApiRequest {

    /**
     * Requests the floor plans for the tenant in the request and delivers them to the callback as
     * a list wrapped in ServerResponseModel.
     */
    public void getFloorPlan(FloorPlanRequest request, ResponseCallback<CBREList<FloorPlanResponse>> callback) {
        // An anonymous TypeToken subclass is used because a plain class literal cannot express the
        // nested generic type the parser needs.
        Type serverResponseType = new TypeToken<ServerResponseModel<CBREList<FloorPlanResponse>>>() {}.getType();

        Map<String, Object> params = new HashMap<>();
        // The tenant id goes into the map handed to buildRequestUrl rather than into a body, since
        // this call sends no payload.
        params.put("tenantid", request.tenantId);
        String url = buildRequestUrl(params, "getFloorplan", callback);

        new ApiRequestClient().configure(0, url)
                .get("getFloorplan", serverResponseType, callback);
    }

    /**
     * Posts a target position with x and y on a named floor to the shared "integration" endpoint.
     * The body's handler field chooses the server action, so this method and setUserLocation share
     * one URL.
     */
    public void setLocation(SetLocationRequest request, ResponseCallback<SetLocationResponse> callback) {
        Type serverResponseType = new TypeToken<ServerResponseModel<SetLocationResponse>>() {}.getType();

        Map<String, Object> params = new HashMap<>();
        params.put("integration", "comfy");
        params.put("targetid", request.targetId);
        params.put("handler", "setLocation");
        params.put("x", request.x);
        params.put("y", request.y);
        params.put("floorName", request.floorName);

        // The URL gets no parameters here; all fields, including the integration name and handler,
        // travel in the JSON payload built on the next line.
        String url = buildRequestUrl(null, "integration", callback);
        JsonElement payload = toJsonPayload(params, "integration", callback);

        new ApiRequestClient().configure(1, url)
                .postJson("integration", serverResponseType, payload, callback);
    }

    /**
     * Sends the same fields as setLocation plus a command, with a different handler value in the
     * body, to the same "integration" endpoint.
     */
    public void setUserLocation(SetUserLocationRequest request, ResponseCallback<SetUserLocationResponse> callback) {
        Type serverResponseType = new TypeToken<ServerResponseModel<SetUserLocationResponse>>() {}.getType();

        Map<String, Object> params = new HashMap<>();
        params.put("integration", "comfy");
        params.put("targetid", request.targetId);
        // The handler string must match the server's action name exactly; it differs from the one
        // in setLocation, and that difference is the only thing routing the two calls apart.
        params.put("handler", "setUserLocationRequest");
        params.put("x", request.x);
        params.put("y", request.y);
        params.put("floorName", request.floorName);
        params.put("command", request.command);

        String url = buildRequestUrl(null, "integration", callback);
        JsonElement payload = toJsonPayload(params, "integration", callback);

        new ApiRequestClient().configure(1, url)
                .postJson("integration", serverResponseType, payload, callback);
    }
}
