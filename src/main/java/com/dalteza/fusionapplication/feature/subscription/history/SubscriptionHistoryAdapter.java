/*
 * Turns a list of subscription history items into RecyclerView rows that each show the
 * subscription's date and id, and passes a tapped row's item to an optional listener. Every view
 * holder inflates row_subscription_history and looks up its two text views once. Each bind then
 * rewrites the text and replaces the row's click listener, so a recycled row reports the item it
 * shows now rather than an earlier one.
 */
package com.dalteza.fusionapplication.feature.subscription.history;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.customview.CustomTextView;

import java.util.List;

import ui.adapter.BaseListAdapter;
import ui.adapter.BaseViewHolder;

public class SubscriptionHistoryAdapter extends BaseListAdapter<SubscriptionHistoryItem> {

    /**
     * Implemented by the hosting screen to react to a tapped row; it receives the item bound to
     * that row at the moment of the tap.
     */
    interface OnSubscriptionClickListener {
        void onClick(SubscriptionHistoryItem subscriptionHistoryItem);
    }

    private Context context;
    private OnSubscriptionClickListener listener;

    SubscriptionHistoryAdapter(Context context,
            List<SubscriptionHistoryItem> subscriptionHistoryItems) {
        super(subscriptionHistoryItems);
        this.context = context;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.row_subscription_history, parent, false);
        return new SubscriptionViewHolder(view);
    }

    /**
     * Can be set or replaced after rows exist, because holders read the field only when a tap
     * happens; while it is null, taps do nothing.
     */
    public void setListener(
            OnSubscriptionClickListener listener) {
        this.listener = listener;
    }

    private class SubscriptionViewHolder extends BaseViewHolder<SubscriptionHistoryItem> {

        private View itemView;
        private CustomTextView dateText;
        private CustomTextView idText;

        public SubscriptionViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            dateText = itemView.findViewById(R.id.txt_subscription_date);
            idText = itemView.findViewById(R.id.txt_subscription_id);
        }

        private void onItemClicked(SubscriptionHistoryItem subscriptionHistoryItem, View view) {
            if (listener != null) {
                listener.onClick(subscriptionHistoryItem);
            }
        }

        @Override
        public void bind(SubscriptionHistoryItem object, int position) {
            dateText.setText(object.subscriptionDate);
            // The id is converted with String.valueOf so setText receives it as text.
            idText.setText(String.valueOf(object.subscriptionId));
            itemView.setOnClickListener(v -> onItemClicked(object, v));
        }
    }
}
