package com.dalteza.fusionapplication.feature.concierge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.aberdeenstandard.bcnfira.AppStart;
import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.common.MainActivity;
import com.dalteza.fusionapplication.customview.FooterButton;
import com.dalteza.fusionapplication.feature.payment.selectpayment.SelectPaymentMethodBottomSheet;
import com.google.gson.JsonObject;
import com.dalteza.fusionapplication.feature.concierge.complete.RequestCompleteFragment;
import com.dalteza.fusionapplication.feature.concierge.list.ConciergeListFragment;
import com.dalteza.fusionapplication.feature.concierge.main.ConciergeMainFragment;
import com.dalteza.fusionapplication.feature.concierge.myrequests.QrCodeDialog;
import com.dalteza.fusionapplication.feature.concierge.requestdetails.ConciergeRequestDetailsFragment;
import com.dalteza.fusionapplication.feature.sharedspace.JobSteps;
import com.google.android.material.tabs.TabLayout;
import com.dalteza.fusionapplication.feature.concierge.request.ConciergeRequestFragment;
import com.dalteza.fusionapplication.feature.ordering.FoodOrderingJobTest;
import com.dalteza.fusionapplication.utility.UiUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/**
 * From the concierge tile, the umbrella loan's request form is sent; the backend stores the
 * request and the completion screen (with the loan's QR code) follows; "my requests" lists it and
 * its details show the QR code again (getMyConciergeRequests). A priced service is priced
 * (adHocOrderCost) and paid with the saved card from the payment sheet; a plan not offered yet asks
 * to be told when it is (subscriptionNotifyMe).
 */
@RunWith(RobolectricTestRunner.class)
public class ConciergeRequestJobTest {

    @Test
    public void anUmbrellaLoanIsRequestedAndCompleted() {
        MainActivity main = (MainActivity) AppStart.home();
        int before = AppStart.backend().state().serviceRequests.size();
        main.startFragmentOnAction("concierge", UiUtils.findMenuModel(main, "concierge"), null);

        // The second service of the seed is the umbrella loan (no fields to fill in).
        tapRowForTest(main, 1);
        assertTrue(AppStart.waitFor(() -> shown(main) instanceof ConciergeRequestFragment, 5000));
        shown(main).requireView().findViewById(R.id.concierge_request_submit).performClick();

        assertTrue(AppStart.waitFor(() -> shown(main) instanceof RequestCompleteFragment, 10000));
        assertEquals(before + 1, AppStart.backend().state().serviceRequests.size());
        assertEquals("2", AppStart.backend().state().serviceRequests.get(before).get("serviceid").getAsString());

        // Done -> back to the concierge screen -> its "my requests" tab -> the request's details -> its QR code.
        shown(main).requireView().findViewById(R.id.btn_done).performClick();
        assertTrue(AppStart.waitFor(() -> shown(main) instanceof ConciergeMainFragment, 5000));
        ((TabLayout) shown(main).requireView().findViewById(R.id.tab_layout)).getTabAt(1).select();
        FoodOrderingJobTest.tapRow(main, R.id.concierge_requests_list, 0, R.id.requestRow);
        assertTrue(AppStart.waitFor(() -> shown(main) instanceof ConciergeRequestDetailsFragment, 5000));
        shown(main).requireView().findViewById(R.id.viewQrBtn).performClick();
        assertNotNull(JobSteps.shown(main, QrCodeDialog.class));
    }

    @Test
    public void aPricedRequestIsPaidWithTheSavedCard() throws Exception {
        MainActivity main = (MainActivity) AppStart.home();
        BackendServer backend = AppStart.backend();
        int before = backend.state().serviceRequests.size();
        backend.setPaymentsSucceed(true);
        try {
            JobSteps.saveCard(backend);
            main.startFragmentOnAction("concierge", UiUtils.findMenuModel(main, "concierge"), null);
            tapRowForTest(main, 3); // car wash, 25.00, pay now or later
            assertTrue(AppStart.waitFor(() -> shown(main) instanceof ConciergeRequestFragment, 5000));
            shown(main).requireView().findViewById(R.id.concierge_request_submit).performClick();

            payWithTheSavedCard(main);

            // a request that is not a loan is sent with putServices; the form closes on success
            assertTrue(AppStart.waitFor(() -> backend.state().serviceRequests.size() == before + 1, 10000));
            JsonObject request = backend.state().serviceRequests.get(before);
            assertEquals("4", request.get("serviceid").getAsString());
            assertEquals("paid", request.get("payment_status").getAsString());
            assertTrue(AppStart.waitFor(() -> shown(main) instanceof ConciergeMainFragment, 5000));
        } finally {
            backend.setPaymentsSucceed(false);
        }
    }

    @Test
    public void anUnavailablePlanTellsTheUserWhenItIsOffered() {
        MainActivity main = (MainActivity) AppStart.home();
        BackendServer backend = AppStart.backend();
        int mails = backend.state().emails.size();
        main.startFragmentOnAction("concierge", UiUtils.findMenuModel(main, "concierge"), null);
        tapRowForTest(main, 2); // flowers: weekly bouquet (offered), monthly plant care (not yet)
        RadioGroup plans = JobSteps.shown(main, ConciergeRequestFragment.class).requireView().findViewById(R.id.concierge_request_plans);
        assertTrue(AppStart.waitFor(() -> plans.getChildCount() == 3, 5000));
        plans.getChildAt(2).performClick(); // the monthly plan's "notify me"
        assertTrue(AppStart.waitFor(() -> backend.state().emails.size() == mails + 1, 8000));
        assertEquals("Plan 302", backend.state().emails.get(mails).get("subject").getAsString());
        assertTrue(AppStart.waitFor(() -> "We will let you know when this plan is available".equals(ShadowToast.getTextOfLatestToast()), 5000));
    }

    @Test
    public void leavingTheServicesBeforeAnEmptyListArrivesKeepsTheAppRunning() {
        MainActivity main = (MainActivity) AppStart.home();
        BackendServer backend = AppStart.backend();
        synchronized (backend) { // the backend answers only once the user has left
            ConciergeMainFragment.newInstance(null, null, "no such category").display(main);
            assertNotNull(JobSteps.shown(main, ConciergeListFragment.class));
            main.onBackPressed();
            assertTrue(AppStart.waitFor(() -> !(shown(main) instanceof ConciergeMainFragment), 5000));
        }
        AppStart.waitFor(() -> false, 1000); // the list with no services arrives
    }

    /** The price dialog (adHocOrderCost or the plan's cost) -> OK -> the payment sheet -> the saved card -> pay. */
    public static void payWithTheSavedCard(MainActivity main) {
        AlertDialog[] price = new AlertDialog[1];
        assertTrue(AppStart.waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof AlertDialog && d.isShowing()) price[0] = (AlertDialog) d;
            return price[0] != null;
        }, 8000));
        price[0].getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SelectPaymentMethodBottomSheet sheet = JobSteps.shown(main, SelectPaymentMethodBottomSheet.class);
        RecyclerView methods = sheet.requireView().findViewById(R.id.recycler_view);
        assertTrue(AppStart.waitFor(() -> methods.getAdapter() != null && methods.getAdapter().getItemCount() > 0
                && methods.getAdapter().getItemViewType(0) == R.layout.card_item, 8000));
        JobSteps.tapRow(methods, 0, View.NO_ID);
        ((FooterButton) sheet.requireView().findViewById(R.id.footer_button)).getButtonView().performClick();
    }

    public static void tapRowForTest(MainActivity main, int position) {
        FoodOrderingJobTest.tapRow(main, R.id.rvConcierge, position, R.id.btnSendRequest);
    }

    private static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content);
    }
}
