/*
 * Shows the user's subscription history as a vertical list and opens a receipt for a tapped entry.
 * onCreate wires a repository, an interactor and a presenter together, and registers the presenter
 * as the interactor's callback. onViewCreated looks up the views first and only then asks the
 * presenter to load, so the views exist before any presenter callback touches them. The presenter
 * calls back to toggle the progress bar, reveal the network error texts or hand over the loaded
 * items, which become a new adapter with this fragment as its click listener.
 */
package com.dalteza.fusionapplication.feature.subscription.history;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.common.base.CbreFragment;
import com.dalteza.fusionapplication.customview.CustomTextView;
import com.dalteza.fusionapplication.data.repository.SubscriptionRepository;
import com.dalteza.fusionapplication.feature.subscription.receipt.SubscriptionReceiptFragment;
import com.dalteza.fusionapplication.utility.UiUtils;

import java.util.List;

public class SubscriptionHistoryFragment extends CbreFragment implements
        SubscriptionHistoryPresenter.SubscriptionHistoryView,
        SubscriptionHistoryAdapter.OnSubscriptionClickListener {

    private RecyclerView rvSubscriptionHistory;
    private ProgressBar progressBar;
    private CustomTextView networkErrorTitle;
    private CustomTextView networkErrorMessage;

    private SubscriptionHistoryPresenter presenter;

    private void initControls(View view) {

        rvSubscriptionHistory = view.findViewById(R.id.rv_subscription_history);
        // Vertical and not reversed, so items appear top to bottom in list order.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        rvSubscriptionHistory.setLayoutManager(linearLayoutManager);

        progressBar = view.findViewById(R.id.progress_bar);

        networkErrorTitle = view.findViewById(R.id.network_err_title);
        networkErrorMessage = view.findViewById(R.id.network_err_msg);
    }

    public static SubscriptionHistoryFragment newInstance() {
        return new SubscriptionHistoryFragment();
    }

    @Override
    public void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onClick(SubscriptionHistoryItem subscriptionHistoryItem) {
        // Builds a receipt fragment carrying the tapped item and shows it on the current activity.
        SubscriptionReceiptFragment.newInstance(subscriptionHistoryItem).display(getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is built from the interactor, so the interactor's callback is set
        // afterwards to close the loop in which the presenter asks the interactor to load and the
        // interactor reports back to the presenter.
        SubscriptionHistoryInteractor interactor = new SubscriptionHistoryInteractor(
                new SubscriptionRepository());
        presenter = new SubscriptionHistoryPresenter(this, interactor);
        interactor.setCallback(presenter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_subscription_history, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initControls(view);

        // startLoading shows the progress bar at once, so initControls must have run before this
        // call.
        UiUtils.runWithContext(getContext(), () -> {
            presenter.startLoading();
        });
    }

    @Override
    public void showNetworkError() {
        networkErrorTitle.setVisibility(View.VISIBLE);
        networkErrorMessage.setVisibility(View.VISIBLE);
    }

    @Override
    public void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void showSubscriptionDetails(List<SubscriptionHistoryItem> subscriptionHistoryItems) {
        // Each successful load builds a fresh adapter from the given list instead of updating an
        // existing one, and registers this fragment so taps reach onClick.
        SubscriptionHistoryAdapter subscriptionHistoryAdapter = new SubscriptionHistoryAdapter(getContext(),
                subscriptionHistoryItems);
        subscriptionHistoryAdapter.setListener(this);
        rvSubscriptionHistory.setAdapter(subscriptionHistoryAdapter);
    }
}
