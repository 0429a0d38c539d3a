/*
 * Drives the subscription history screen between the view and the interactor. startLoading shows
 * the progress bar and asks the interactor for data, and the interactor's two callbacks hide the
 * bar before showing either the list or the network error. The view is held through its interface,
 * though the constructor accepts only the fragment.
 */
package com.dalteza.fusionapplication.feature.subscription.history;

import com.dalteza.fusionapplication.common.base.BasePresenter;

import java.util.ArrayList;
import java.util.List;

public class SubscriptionHistoryPresenter extends BasePresenter implements
        SubscriptionHistoryInteractor.SubscriptionHistoryCallback {

    interface SubscriptionHistoryView {
        void showProgressBar();
        void hideProgressBar();
        void showNetworkError();
        void showSubscriptionDetails(List<SubscriptionHistoryItem> subscriptionHistoryItems);
    }

    private SubscriptionHistoryView view;
    private SubscriptionHistoryInteractor interactor;

    SubscriptionHistoryPresenter(SubscriptionHistoryFragment view,
            SubscriptionHistoryInteractor interactor) {
        this.view = view;
        this.interactor = interactor;
    }

    void startLoading() {
        view.showProgressBar();
        interactor.loadSubscriptions();
    }

    @Override
    public void onSubscriptionsLoaded(
            ArrayList<SubscriptionHistoryItem> subscriptionHistoryItems) {
        // Both callbacks hide the progress bar first, so it goes away whichever way the request
        // ends.
        view.hideProgressBar();
        view.showSubscriptionDetails(subscriptionHistoryItems);
    }

    @Override
    public void onLoadError() {
        view.hideProgressBar();
        view.showNetworkError();
    }
}
