/*
 * Wraps four subscription calls: history, the filtered list and a single retrieve are GETs whose
 * parameter maps go to buildRequestUrl, and update is a JSON POST. Each reply is decoded into one
 * of the subscription response models, which callers then map to view models. The nested
 * SubscriptionStatus enum supplies the status text for filtering and updating, and parses the
 * status read back from replies.
 */
package com.dalteza.fusionapplication.data.repository;

import com.dalteza.fusionapplication.data.ApiRequest;
import com.dalteza.fusionapplication.data.ApiRequestClient;
import com.dalteza.fusionapplication.data.ResponseCallback;
import com.dalteza.fusionapplication.data.ServerResponseModel;
import com.dalteza.fusionapplication.data.model.request.SubscriptionRequest;
import com.dalteza.fusionapplication.data.model.response.subscription.SubscriptionDetailsResponse;
import com.dalteza.fusionapplication.data.model.response.subscription.SubscriptionHistoryResponse;
import com.dalteza.fusionapplication.data.model.response.subscription.SubscriptionRetrieveResponse;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SubscriptionRepository extends ApiRequest {

    public void getSubscriptionHistory(final ResponseCallback<ArrayList<SubscriptionHistoryResponse>> callback) {
        String url = buildRequestUrl(null, "subscriptionHistory", callback);
        Type type = new TypeToken<ServerResponseModel<ArrayList<SubscriptionHistoryResponse>>>() {
        }.getType();

        new ApiRequestClient()
                .configure(0, url)
                .get("subscriptionHistory", type, callback);
    }

    public void getSubscriptions(SubscriptionRequest request, final ResponseCallback<ArrayList<SubscriptionDetailsResponse>> callback) {
        Map<String, Object> payload = new HashMap<>();
        // Filters by the enum's text: ACTIVE sends "active" and ALL sends "all". A request whose
        // subscriptionStatus is null throws here before any call is made.
        payload.put("subscription_status", request.subscriptionStatus.status);
        String url = buildRequestUrl(payload, "subscriptionList", callback);

        Type type = new TypeToken<ServerResponseModel<ArrayList<SubscriptionDetailsResponse>>>() {
        }.getType();

        new ApiRequestClient()
                .configure(0, url)
                .get("subscriptionList", type, callback);
    }

    public void getSubscriptionDetails(SubscriptionRequest request, final ResponseCallback<SubscriptionRetrieveResponse> callback) {
        Map<String, Object> payload = new HashMap<>();
        // Only the id is sent; the reply is decoded as the fuller SubscriptionRetrieveResponse
        // rather than the list model.
        payload.put("subscription_id", request.subscriptionId);
        String url = buildRequestUrl(payload, "subscriptionRetrieve", callback);

        Type type = new TypeToken<ServerResponseModel<SubscriptionRetrieveResponse>>() {
        }.getType();

        new ApiRequestClient()
                .configure(0, url)
                .get("subscriptionRetrieve", type, callback);
    }

    /**
     * Posts the id, status text and card id together, so every update sends all three; the reply
     * is decoded with the list model SubscriptionDetailsResponse.
     */
    public void updateSubscription(SubscriptionRequest request, final ResponseCallback<SubscriptionDetailsResponse> callback) {
        Map<String, Object> payload = new HashMap<>();
        payload.put("subscription_id", request.subscriptionId);
        // As in getSubscriptions, a null subscriptionStatus throws before the request is built.
        payload.put("status", request.subscriptionStatus.status);
        payload.put("card_id", request.cardId);
        String url = buildRequestUrl(null, "subscriptionUpdate", callback);

        JsonElement jsonPayload = toJsonPayload(payload, "subscriptionUpdate", callback);
        Type type = new TypeToken<ServerResponseModel<SubscriptionDetailsResponse>>() {
        }.getType();

        new ApiRequestClient()
                .configure(1, url)
                .postJson("subscriptionUpdate", type, jsonPayload, callback);
    }

    /**
     * Each constant carries the lowercase text that is sent in requests and matched against the
     * status in replies.
     */
    public enum SubscriptionStatus {
        ALL("all"),
        ACTIVE("active"),
        CANCELLED("cancelled"),
        PENDING("pending"),
        APPROVED("approved");

        String status;

        SubscriptionStatus(String status) {
            this.status = status;
        }

        /**
         * Scans values() and compares while ignoring case, so "Active" and "ACTIVE" both give
         * ACTIVE. A null or unknown text matches nothing, because equalsIgnoreCase returns false
         * for null, and the method returns null instead of throwing.
         */
        public static SubscriptionStatus fromString(String text) {
            for (SubscriptionStatus subscriptionStatus : SubscriptionStatus.values()) {
                if (subscriptionStatus.status.equalsIgnoreCase(text)) {
                    return subscriptionStatus;
                }
            }
            return null;
        }
    }
}
