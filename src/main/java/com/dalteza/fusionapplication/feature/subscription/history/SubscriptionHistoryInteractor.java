/*
 * Fetches subscription history from the repository and converts each response into a
 * SubscriptionHistoryItem before passing the list on. Each loadSubscriptions call makes one
 * repository request and reports through the callback set by setCallback: a mapped list on
 * success, or a bare error signal on failure. The callback must be set before a result arrives,
 * because a result that finds it null is dropped without being mapped.
 */
package com.dalteza.fusionapplication.feature.subscription.history;

import com.dalteza.fusionapplication.common.base.BaseInteractor;
import com.dalteza.fusionapplication.data.ResponseCallback;
import com.dalteza.fusionapplication.data.model.response.subscription.SubscriptionHistoryResponse;
import com.dalteza.fusionapplication.data.repository.SubscriptionRepository;

import java.util.ArrayList;

import com.dalteza.fusionapplication.data.model.ErrorResponse;

public class SubscriptionHistoryInteractor extends BaseInteractor {

    interface SubscriptionHistoryCallback {
        void onSubscriptionsLoaded(ArrayList<SubscriptionHistoryItem> subscriptions);
        void onLoadError();
    }

    private SubscriptionRepository repository;
    private SubscriptionHistoryCallback callback;

    SubscriptionHistoryInteractor(SubscriptionRepository repository) {
        this.repository = repository;
    }

    void loadSubscriptions() {
        repository.getSubscriptionHistory(new ResponseCallback<ArrayList<SubscriptionHistoryResponse>>() {
            @Override
            public void onError(ErrorResponse e) {
                // The details in ErrorResponse are not passed on, so the callback learns only that
                // loading failed.
                if (callback != null) {
                    callback.onLoadError();
                }
            }

            @Override
            public void onSuccess(ArrayList<SubscriptionHistoryResponse> data) {
                if (callback != null) {
                    // Mapping keeps the response order one to one, and an empty response gives an
                    // empty list that is still reported as a success.
                    ArrayList<SubscriptionHistoryItem> subscriptionHistoryItems = new ArrayList<>();
                    for(SubscriptionHistoryResponse subscriptionHistoryResponse : data) {
                        subscriptionHistoryItems.add(subscriptionHistoryResponse.mapToSubscriptionModel());
                    }
                    callback.onSubscriptionsLoaded(subscriptionHistoryItems);
                }
            }
        });
    }

    void setCallback(SubscriptionHistoryCallback callback) {
        this.callback = callback;
    }
}
