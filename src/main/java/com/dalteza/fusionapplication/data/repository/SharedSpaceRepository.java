/*
 * Wraps the shared-space booking calls: searching, loading and checking availability of spaces,
 * booking and cancelling, listing the user's bookings, and opening a booked space's door. Reads
 * use get with configure given 0 and hand their filters to buildRequestUrl. Writes use postJson
 * with configure given 1, build the URL with no parameters, and send a body made by toJsonPayload.
 * getSpaces adds each filter only when it has a value, and getSpacesByCategory and getSpace both
 * reach the same "getSpaces" endpoint. Each call uses a new client and reports through its
 * callback.
 */
package com.dalteza.fusionapplication.data.repository;

import com.dalteza.fusionapplication.common.consts.AppConsts;
import com.dalteza.fusionapplication.data.ApiRequest;
import com.dalteza.fusionapplication.data.ApiRequestClient;
import com.dalteza.fusionapplication.data.ResponseCallback;
import com.dalteza.fusionapplication.data.ServerResponseModel;
import com.dalteza.fusionapplication.data.model.request.sharedspace.BookSpaceRequest;
import com.dalteza.fusionapplication.data.model.request.sharedspace.CancelSpaceRequest;
import com.dalteza.fusionapplication.data.model.request.sharedspace.SingleSpaceRequest;
import com.dalteza.fusionapplication.data.model.request.sharedspace.SpaceAvailabilityRequest;
import com.dalteza.fusionapplication.data.model.response.sharedspace.BookSpaceResponse;
import com.dalteza.fusionapplication.data.model.response.sharedspace.BookedSpacesResponse;
import com.dalteza.fusionapplication.data.model.response.sharedspace.SharedSpaceResponse;
import com.dalteza.fusionapplication.data.model.response.sharedspace.SpaceAvailabilityResponse;
import com.dalteza.fusionapplication.utility.StringUtils;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SharedSpaceRepository extends ApiRequest {

    /**
     * Posts the booking id to the door-opening endpoint; the reply is typed only as Object, so
     * callers get no structured fields.
     */
    public void openSpaceDoor(String bookingId, ResponseCallback<Object> callback) {
        Type openDoorResponseType = new TypeToken<ServerResponseModel<Object>>() {}.getType();

        Map<String, Object> params = new HashMap<>();
        params.put("bookingId", bookingId);

        String url = buildRequestUrl(null, "gallagherSpacesOpenDoor", callback);
        JsonElement payload = toJsonPayload(params, "gallagherSpacesOpenDoor", callback);

        new ApiRequestClient().configure(1, url)
                .postJson("gallagherSpacesOpenDoor", openDoorResponseType, payload, callback);
    }

    /**
     * Books a space with its date, start time, duration in minutes, attendees and cost, and may
     * also send a payment method, card and capture fields.
     */
    public void bookSpace(BookSpaceRequest request, ResponseCallback<BookSpaceResponse> callback) {
        Type bookSpaceResponseType = new TypeToken<ServerResponseModel<BookSpaceResponse>>() {}.getType();

        Map<String, Object> params = new HashMap<>();
        params.put("space_id", request.spaceId);
        params.put("date", request.selectedDate);
        params.put("time_start", request.startTime);
        params.put("duration", request.durationInMinutes);
        params.put("attendees", request.numberOfAttendees);
        params.put("cost", request.totalCost);

        // Payment method and card id are sent only when not null, so a booking with neither still
        // posts the other fields.
        if (request.payMethod != null) {
            params.put("pay_method", request.payMethod);
        }

        if (request.cardId != null) {
            params.put("card_id", request.cardId);
        }

        // capture_fields falls back to an empty list, so the key is always present in the body.
        if (StringUtils.hasItems(request.captureFields)) {
            params.put("capture_fields", request.captureFields);
        } else {
            params.put("capture_fields", new ArrayList<>());
        }

        String url = buildRequestUrl(null, "bookSpace", callback);
        JsonElement payload = toJsonPayload(params, "bookSpace", callback);

        new ApiRequestClient().configure(1, url)
                .postJson("bookSpace", bookSpaceResponseType, payload, callback);
    }

    /**
     * Cancels a booking by posting only its booking_id.
     */
    public void cancelSpaceBooking(CancelSpaceRequest request, ResponseCallback<Object> callback) {
        Type cancelSpaceBookingResponseType = new TypeToken<ServerResponseModel<Object>>() {}.getType();

        Map<String, Object> params = new HashMap<>();
        params.put("booking_id", request.bookingId);

        String url = buildRequestUrl(null, "cancelSpaceBooking", callback);
        JsonElement payload = toJsonPayload(params, "cancelSpaceBooking", callback);

        new ApiRequestClient().configure(1, url)
                .postJson("cancelSpaceBooking", cancelSpaceBookingResponseType, payload, callback);
    }

    /**
     * Lists the current user's bookings with no parameters of its own.
     */
    public void getMyBookedSpaces(ResponseCallback<BookedSpacesResponse> callback) {
        Type bookedSpacesResponseType = new TypeToken<ServerResponseModel<BookedSpacesResponse>>() {}.getType();

        String url = buildRequestUrl(null, "getSpacesMyBookings", callback);

        new ApiRequestClient().configure(0, url)
                .get("getSpacesMyBookings", bookedSpacesResponseType, callback);
    }

    /**
     * Requests a space's availability for one month; space_id, month and year go to
     * buildRequestUrl.
     */
    public void getSpaceAvailability(SpaceAvailabilityRequest request, ResponseCallback<SpaceAvailabilityResponse> callback) {
        Type spaceAvailabilityResponseType = new TypeToken<ServerResponseModel<SpaceAvailabilityResponse>>() {}.getType();

        Map<String, Object> params = new HashMap<>();
        params.put("space_id", request.spaceId);
        params.put("month", request.month);
        params.put("year", request.year);

        String url = buildRequestUrl(params, "getSpaceAvailability", callback);

        new ApiRequestClient().configure(0, url)
                .get("getSpaceAvailability", spaceAvailabilityResponseType, callback);
    }

    /**
     * Shortcut for getSpaces that leaves all filters empty or null except category; for a category
     * "desk", only that one key reaches the params map.
     */
    public void getSpacesByCategory(String category, ResponseCallback<SharedSpaceResponse> callback) {
        getSpaces(new ArrayList<>(), null, null, null, null, category, callback);
    }

    /**
     * Builds the search parameters from optional filters, adding a key only when its value is set.
     * With filters [3], startTime "09:00" and everything else empty or null, the map holds only
     * features and startTime.
     */
    public void getSpaces(List<Integer> filters, String selectedDate, String startTime, Integer duration, Integer numberOfPersons, String category, ResponseCallback<SharedSpaceResponse> callback) {
        Map<String, Object> params = new HashMap<>();

        if (StringUtils.hasItems(filters)) {
            params.put("features", filters);
        }

        if (StringUtils.hasText(selectedDate)) {
            params.put("startDate", selectedDate);
        }

        if (StringUtils.hasText(startTime)) {
            params.put("startTime", startTime);
        }

        // A duration of 0 is still sent, because only null is skipped here; the same holds for the
        // capacity below.
        if (duration != null) {
            params.put("duration", duration);
        }

        if (numberOfPersons != null) {
            params.put("capacity", numberOfPersons);
        }

        if (StringUtils.hasText(category)) {
            // The category key comes from the shared argument-key constant, so it follows whatever
            // that constant holds instead of a literal here.
            params.put(AppConsts.BUNDLE_ARGUMENT_KEYS.CATEGORY_KEY.getKey(), category);
        }

        String url = buildRequestUrl(params, "getSpaces", callback);
        // The response type is built after the URL here; the order does not matter because the two
        // are independent.
        Type sharedWorkspaceResponseType = new TypeToken<ServerResponseModel<SharedSpaceResponse>>() {}.getType();

        new ApiRequestClient().configure(0, url)
                .get("getSpaces", sharedWorkspaceResponseType, callback);
    }

    /**
     * Loads one space through the same "getSpaces" endpoint, with the space id under the key "id"
     * in place of the search filters.
     */
    public void getSpace(SingleSpaceRequest request, ResponseCallback<SharedSpaceResponse> callback) {
        Type sharedWorkspaceResponseType = new TypeToken<ServerResponseModel<SharedSpaceResponse>>() {}.getType();

        Map<String, Object> params = new HashMap<>();
        params.put("id", request.spaceId);

        String url = buildRequestUrl(params, "getSpaces", callback);

        new ApiRequestClient().configure(0, url)
                .get("getSpaces", sharedWorkspaceResponseType, callback);
    }
}
