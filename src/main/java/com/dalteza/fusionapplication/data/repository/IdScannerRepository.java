/*
 * Wraps the ID-scanner location endpoints: listing scan locations and three posts that validate,
 * attempt or save a scan at a location. Every post builds its URL with no parameters, puts its
 * fields in a map that toJsonPayload turns into the body, and sends it with postJson, with
 * configure given 1. The list call uses get with configure given 0. Each method takes its fields
 * from a ScanLocationRequest and reports through its callback, and each call creates a new client.
 */
package com.dalteza.fusionapplication.data.repository;

import com.dalteza.fusionapplication.data.ApiRequest;
import com.dalteza.fusionapplication.data.ApiRequestClient;
import com.dalteza.fusionapplication.data.ResponseCallback;
import com.dalteza.fusionapplication.data.ServerResponseModel;
import com.dalteza.fusionapplication.data.model.CBREList;
import com.dalteza.fusionapplication.data.model.request.idscanner.ScanLocationRequest;
import com.dalteza.fusionapplication.data.model.response.idscanner.AttemptScanLocationResponse;
import com.dalteza.fusionapplication.data.model.response.idscanner.GetScanLocationsResponse;
import com.dalteza.fusionapplication.data.model.response.idscanner.ValidateScanLocationResponse;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class IdScannerRepository extends ApiRequest {

    /**
     * Posts the pin code, location id and app user QR code for a scan attempt.
     */
    public void attemptScanLocation(ScanLocationRequest request, ResponseCallback<AttemptScanLocationResponse> callback) {
        Type attemptScanLocationResponseType = new TypeToken<ServerResponseModel<AttemptScanLocationResponse>>() {}.getType();

        Map<String, Object> params = new HashMap<>();
        params.put("pincode", request.pinCode);
        params.put("locationid", request.locationId);
        // The key is mixed-case "appUserQR", unlike the lower-case keys beside it; server keys
        // must be matched exactly.
        params.put("appUserQR", request.appUserQrCode);

        String url = buildRequestUrl(null, "attemptScanLocation", callback);
        JsonElement payload = toJsonPayload(params, "attemptScanLocation", callback);

        new ApiRequestClient().configure(1, url)
                .postJson("attemptScanLocation", attemptScanLocationResponseType, payload, callback);
    }

    /**
     * Lists scan locations; the params map is empty, so buildRequestUrl adds no filters.
     */
    public void getScanLocations(ResponseCallback<CBREList<GetScanLocationsResponse>> callback) {
        Type getScanLocationsResponseType = new TypeToken<ServerResponseModel<CBREList<GetScanLocationsResponse>>>() {}.getType();

        Map<String, Object> params = new HashMap<>();

        String url = buildRequestUrl(params, "getScanLocations", callback);

        new ApiRequestClient().configure(0, url)
                .get("getScanLocations", getScanLocationsResponseType, callback);
    }

    /**
     * Saves a scan with the same three fields as attemptScanLocation plus the number of people.
     */
    public void saveScanLocation(ScanLocationRequest request, ResponseCallback<CBREList> callback) {
        Type saveScanLocationResponseType = new TypeToken<ServerResponseModel<CBREList>>() {}.getType();

        Map<String, Object> params = new HashMap<>();
        params.put("pincode", request.pinCode);
        params.put("locationid", request.locationId);
        params.put("appUserQR", request.appUserQrCode);
        // numPeople is the only field that sets this body apart from the one in
        // attemptScanLocation.
        params.put("numPeople", request.numPeople);

        String url = buildRequestUrl(null, "saveScanLocation", callback);
        JsonElement payload = toJsonPayload(params, "saveScanLocation", callback);

        new ApiRequestClient().configure(1, url)
                .postJson("saveScanLocation", saveScanLocationResponseType, payload, callback);
    }

    /**
     * Validates a location with only the pin code and location id; no QR code or head count is
     * sent.
     */
    public void validateScanLocation(ScanLocationRequest request, ResponseCallback<ValidateScanLocationResponse> callback) {
        Type validateScanLocationResponseType = new TypeToken<ServerResponseModel<ValidateScanLocationResponse>>() {}.getType();

        Map<String, Object> params = new HashMap<>();
        params.put("pincode", request.pinCode);
        params.put("locationid", request.locationId);

        String url = buildRequestUrl(null, "validateScanLocation", callback);
        JsonElement payload = toJsonPayload(params, "validateScanLocation", callback);

        new ApiRequestClient().configure(1, url)
                .postJson("validateScanLocation", validateScanLocationResponseType, payload, callback);
    }
}
