package com.dalteza.fusionapplication.feature.ordering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.aberdeenstandard.bcnfira.AppStart;
import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.common.MainActivity;
import com.dalteza.fusionapplication.customview.FooterButton;
import com.dalteza.fusionapplication.data.model.BuildingDataModel;
import com.dalteza.fusionapplication.common.CbreModalDialog;
import com.dalteza.fusionapplication.feature.menu.FragmentMenu;
import com.dalteza.fusionapplication.feature.ordering.main.OrderingMainFragment;
import com.dalteza.fusionapplication.feature.ordering.orderconfirmation.OrderConfirmationFragment;
import com.dalteza.fusionapplication.feature.ordering.receipt.OrderReceiptDialogFragment;
import com.dalteza.fusionapplication.feature.sharedspace.JobSteps;
import com.google.android.material.tabs.TabLayout;
import com.dalteza.fusionapplication.feature.ordering.ordersummary.OrderSummaryFragment;
import com.dalteza.fusionapplication.feature.ordering.productoptions.ProductOptionsFragment;
import com.dalteza.fusionapplication.feature.ordering.vendormenu.VendorMenuFragment;
import com.dalteza.fusionapplication.utility.UiUtils;
import com.google.gson.JsonObject;

import backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * From the food tile, a vendor's product goes into the cart with its default options, and the
 * order summary prices and places it with the backend; the confirmation follows. The order history
 * tab lists it, its receipt (items with their options and prices, then the totals) opens from the row
 * and cancels it (orderHistory, cancelOrder). A card charge the payment stand-in does not take is
 * refused on the summary.
 */
@RunWith(RobolectricTestRunner.class)
public class FoodOrderingJobTest {

    @Test
    public void aFlatWhiteFromTheMenuIsOrderedAndConfirmed() {
        MainActivity main = (MainActivity) AppStart.home();
        int before = AppStart.backend().state().orders.size();
        // 7 opening-hours rows, the vendor info row and the "Coffee" header come before the flat white.
        View summary = toSummary(main, 9);
        RecyclerView cart = summary.findViewById(R.id.orderSummaryList);
        assertTrue(JobSteps.rowText(cart, 0).startsWith("1 × Flat white Regular £3.20"));
        assertTrue(JobSteps.rowText(cart, 1).startsWith("Whole milk (Milk)"));
        assertEquals(main.getString(R.string.event_checkout_no_card), ((TextView) summary.findViewById(R.id.orderSummaryCard)).getText().toString());
        assertEquals("£3.20", ((TextView) summary.findViewById(R.id.orderSummaryTotal)).getText().toString());
        String costs = JobSteps.rowText(cart, cart.getAdapter().getItemCount() - 1);
        assertTrue(costs, costs.contains("Total £3.20") && !costs.contains("Promo") && !costs.contains("£0.00")); // labelled total; no promo code, delivery or tip: no rows for them
        summary.findViewById(R.id.orderSummaryPlaceOrder).performClick();

        assertTrue(AppStart.waitFor(() -> shown(main) instanceof OrderConfirmationFragment, 10000));
        assertEquals(before + 1, AppStart.backend().state().orders.size());
        JsonObject order = AppStart.backend().state().orders.get(before);
        assertEquals("v1", order.get("vendor_id").getAsString());
        assertTrue(order.get("order_details").toString().contains("p1"));

        // "View order details" opens the food screen's order history tab -> the order's receipt -> cancel it.
        shown(main).requireView().findViewById(R.id.confirmation_cta_button).performClick();
        assertTrue(shown(main) instanceof OrderingMainFragment);
        TabLayout tabs = shown(main).requireView().findViewById(R.id.tab_layout);
        assertTrue(AppStart.waitFor(() -> tabs.getSelectedTabPosition() == 1, 5000));
        tapRow(main, R.id.order_history_recycler_view, 0, View.NO_ID);
        OrderReceiptDialogFragment receipt = JobSteps.shown(main, OrderReceiptDialogFragment.class);
        RecyclerView lines = receipt.requireView().findViewById(R.id.order_receipt_recycler);
        assertTrue(AppStart.waitFor(() -> lines.getAdapter() != null && lines.getAdapter().getItemCount() == 4, 5000));
        assertEquals("1 × Flat white £3.20", JobSteps.rowText(lines, 0));
        assertEquals(main.getString(R.string.ordering_size) + " (Regular)", JobSteps.rowText(lines, 1));
        assertEquals("Whole milk (Milk)", JobSteps.rowText(lines, 2));
        assertTrue(JobSteps.rowText(lines, 3).endsWith("£3.20"));
        ((FooterButton) receipt.requireView().findViewById(R.id.order_receipt_card)).getButtonView().performClick();
        JobSteps.shown(main, CbreModalDialog.class).requireView().findViewById(R.id.modal_primary).performClick();
        assertTrue(AppStart.waitFor(() -> "cancelled".equals(order.get("status").getAsString()), 8000));
        main.onBackPressed(); // home, not the order summary
        assertTrue(shown(main) instanceof FragmentMenu);
    }

    @Test
    public void aCardChargeThePaymentStandInDoesNotTakeIsRefusedOnTheSummary() throws Exception {
        BackendServer backend = AppStart.backend();
        MainActivity main = (MainActivity) AppStart.home();
        JobSteps.saveCard(backend);
        int before = backend.state().orders.size();
        View summary = toSummary(main, 12); // the chicken wrap, after the "Food" header
        assertTrue(JobSteps.rowText(summary.findViewById(R.id.orderSummaryList), 0).startsWith("1 × Chicken wrap Regular £6.50"));
        assertEquals("visa •••• 4242", ((TextView) summary.findViewById(R.id.orderSummaryCard)).getText().toString());
        summary.findViewById(R.id.orderSummaryPlaceOrder).performClick();

        TextView message = summary.findViewById(R.id.orderSummaryMessage);
        assertTrue(AppStart.waitFor(() -> "The payment was not completed".equals(message.getText().toString()), 8000));
        assertTrue(shown(main) instanceof OrderSummaryFragment);
        assertEquals(before, backend.state().orders.size());
    }

    /** The building's vendors, with a vendor's own ordering provider, travel in a parcel and read back. */
    @Test
    public void theBuildingsVendorsTravelInAParcel() {
        BuildingDataModel building = UiUtils.getSessionCache(AppStart.home()).getBuildingData();
        Parcel parcel = Parcel.obtain();
        building.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        BuildingDataModel copy = BuildingDataModel.CREATOR.createFromParcel(parcel);
        assertEquals(building.vendorList.size(), copy.vendorList.size());
        assertTrue(copy.vendorList.stream().anyMatch(v -> v.integrations.ritual != null && "quay-kitchen".equals(v.integrations.ritual.clientId)));
    }

    /** Food tile -> the first vendor -> the menu row's product with its default options -> the cart's summary, priced. */
    private static View toSummary(MainActivity main, int menuRow) {
        main.startFragmentOnAction("food_and_beverage", UiUtils.findMenuModel(main, "food_and_beverage"), null);
        tapRow(main, R.id.vendor_recycler_view, 0, R.id.vendorRow);
        assertTrue(AppStart.waitFor(() -> shown(main) instanceof VendorMenuFragment, 5000));
        tapRow(main, R.id.vendorMenuList, menuRow, View.NO_ID);
        assertTrue(AppStart.waitFor(() -> shown(main) instanceof ProductOptionsFragment, 5000));
        FooterButton add = shown(main).requireView().findViewById(R.id.footer_button);
        assertTrue(AppStart.waitFor(() -> add.getButtonView().isEnabled(), 5000));
        add.getButtonView().performClick();

        assertTrue(AppStart.waitFor(() -> shown(main) instanceof VendorMenuFragment, 5000));
        shown(main).requireView().findViewById(R.id.toolbar_menu).performClick();
        assertTrue(AppStart.waitFor(() -> shown(main) instanceof OrderSummaryFragment, 5000));
        TextView total = shown(main).requireView().findViewById(R.id.orderSummaryTotal);
        assertTrue(AppStart.waitFor(() -> total.length() > 0, 10000));
        return shown(main).requireView();
    }

    private static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /** Waits for the list to hold the row, brings it into view and taps it (or its view clickId). */
    public static void tapRow(MainActivity main, int listId, int position, int clickId) {
        RecyclerView[] list = new RecyclerView[1];
        assertTrue(AppStart.waitFor(() -> (list[0] = main.findViewById(listId)) != null
                && list[0].getAdapter() != null && list[0].getAdapter().getItemCount() > position, 10000));
        list[0].scrollToPosition(position);
        RecyclerView.ViewHolder[] row = new RecyclerView.ViewHolder[1];
        assertTrue(AppStart.waitFor(() -> (row[0] = list[0].findViewHolderForAdapterPosition(position)) != null, 5000));
        View target = clickId == View.NO_ID || row[0].itemView.getId() == clickId ? row[0].itemView : row[0].itemView.findViewById(clickId);
        target.performClick();
    }
}
