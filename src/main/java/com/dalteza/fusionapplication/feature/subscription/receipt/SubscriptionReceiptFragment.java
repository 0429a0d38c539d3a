/*
 * Shows a receipt for one subscription: its date, id, masked card, name, and cost with the
 * building's currency symbol. newInstance stores the item in the fragment's argument bundle under
 * SUBSCRIPTION_HISTORY. onCreate reads the item back along with the building data from cbreConfig,
 * and onViewCreated keeps the root view and fills the text views from those fields. initControls
 * needs both the data and the view, so it can run only after onCreate and after the view has been
 * created.
 */
package com.dalteza.fusionapplication.feature.subscription.receipt;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.common.base.CbreFragment;
import com.dalteza.fusionapplication.data.model.BuildingDataModel;
import com.dalteza.fusionapplication.feature.subscription.history.SubscriptionHistoryItem;

public class SubscriptionReceiptFragment extends CbreFragment {

    private BuildingDataModel buildingDataModel;
    private static String SUBSCRIPTION_HISTORY = "subscription_history";
    private SubscriptionHistoryItem subscriptionHistoryItem;
    private View view;

    private void getDataFromArguments() {
        // The building data comes from the shared cbreConfig rather than from the arguments, and
        // it is used here only for the currency symbol.
        buildingDataModel = cbreConfig.getBuildingDataModel();
        subscriptionHistoryItem = (SubscriptionHistoryItem) getArguments().getSerializable(SUBSCRIPTION_HISTORY);
    }

    private void initControls() {
        TextView subDate = view.findViewById(R.id.val_sub_date);
        TextView subId = view.findViewById(R.id.val_sub_id);
        TextView subMethod = view.findViewById(R.id.val_sub_method);
        TextView subName = view.findViewById(R.id.val_sub_name);
        TextView subTotal = view.findViewById(R.id.val_sub_total);

        subDate.setText(subscriptionHistoryItem.subscriptionDate);
        subId.setText(String.valueOf(subscriptionHistoryItem.subscriptionId));
        // Only the card type and the last four digits are available, so the middle groups are
        // fixed asterisks; a type T with digits 1234 shows as "T **** **** **** 1234".
        subMethod.setText(String.format("%s **** **** **** %s",
                subscriptionHistoryItem.cardType, subscriptionHistoryItem.lastFourDigits));
        subName.setText(subscriptionHistoryItem.subscriptionName);
        // The symbol and the cost are joined by one space, so a symbol £ and a cost of 9.99 show
        // as "£ 9.99".
        subTotal.setText(String.format("%s %s", buildingDataModel.currencySymbol,
                subscriptionHistoryItem.subscriptionCost));
    }

    public static SubscriptionReceiptFragment newInstance(
            SubscriptionHistoryItem subscriptionHistoryItem) {

        Bundle bundle = new Bundle();
        // Kept in the arguments bundle, which the framework restores when it recreates the
        // fragment, so the item is still there after recreation.
        bundle.putSerializable(SUBSCRIPTION_HISTORY, subscriptionHistoryItem);

        SubscriptionReceiptFragment subscriptionReceiptFragment =
                new SubscriptionReceiptFragment();
        subscriptionReceiptFragment.setArguments(bundle);
        return subscriptionReceiptFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getDataFromArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_subscription_receipt, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.view = view;
        initControls();
    }
}
