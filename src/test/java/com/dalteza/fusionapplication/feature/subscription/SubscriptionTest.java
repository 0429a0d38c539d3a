/*
 * Drives the subscription screens end to end against a BackendServer, checking both what the app
 * shows and what the server has recorded after each step. The first test creates an active
 * subscription by paying for a concierge plan with a saved card. It then cancels that
 * subscription, opens its payment history and receipt, and rechecks its row in the list. The
 * second test posts a plan with no card, which leaves a pending subscription, then activates it by
 * choosing a card. Both tests reach a subscription through subscriptionRow and openDetails, wait
 * with settled before leaving the details screen, and accept confirmations with
 * confirmLatestDialog.
 */
package com.dalteza.fusionapplication.feature.subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aberdeenstandard.bcnfira.AppStart;
import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.common.MainActivity;
import com.dalteza.fusionapplication.feature.concierge.ConciergeRequestJobTest;
import com.dalteza.fusionapplication.feature.concierge.request.ConciergeRequestFragment;
import com.dalteza.fusionapplication.feature.payment.managecards.ManageCardsFragment;
import com.dalteza.fusionapplication.feature.sharedspace.JobSteps;
import com.dalteza.fusionapplication.feature.subscription.details.SubscriptionDetailsFragment;
import com.dalteza.fusionapplication.feature.subscription.history.SubscriptionHistoryFragment;
import com.dalteza.fusionapplication.feature.subscription.list.SubscriptionListFragment;
import com.dalteza.fusionapplication.feature.subscription.receipt.SubscriptionReceiptFragment;
import com.dalteza.fusionapplication.utility.UiUtils;
import com.google.gson.JsonObject;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

/**
 * Subscriptions (subscriptionList, subscriptionRetrieve, subscriptionUpdate, subscriptionHistory). A
 * plan requested and paid from the concierge screen -> the subscriptions tile lists it -> its details ->
 * cancel -> payment history -> receipt; a pending subscription with no card -> select a card ->
 * activated and charged.
 */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {

    @Test
    public void aPlanPaidAtTheConciergeIsCancelledAndItsReceiptShown() throws Exception {
        BackendServer backend = AppStart.backend();
        MainActivity main = JobSteps.openMain();
        // Size before the purchase: the wait below expects exactly one more entry, and the new
        // subscription is then read at index count.
        int count = backend.state().subscriptions.size();
        // Payments succeed only while this flag is on; the finally block turns it off again even
        // when an assertion inside fails, so it does not stay on after this test.
        backend.setPaymentsSucceed(true);
        try {
            // The saved card is what payWithTheSavedCard pays with; the receipt later shows it
            // ending in 4242.
            JobSteps.saveCard(backend);
            main.startFragmentOnAction("concierge", UiUtils.findMenuModel(main, "concierge"), null);
            ConciergeRequestJobTest.tapRowForTest(main, 2); // flowers for your desk
            View form = JobSteps.shown(main, ConciergeRequestFragment.class).requireView();
            RadioGroup plans = form.findViewById(R.id.concierge_request_plans);
            // The plans fill in after the form opens, so child 0 must exist before it is clicked.
            assertTrue(AppStart.waitFor(() -> plans.getChildCount() > 0, 5000));
            plans.getChildAt(0).performClick(); // weekly bouquet, 12.00
            form.findViewById(R.id.concierge_request_submit).performClick();
            ConciergeRequestJobTest.payWithTheSavedCard(main);
            assertTrue(AppStart.waitFor(() -> backend.state().subscriptions.size() == count + 1, 8000));
            // the form closes once the request is sent
            assertTrue(AppStart.waitFor(() -> JobSteps.find(main.getSupportFragmentManager(), ConciergeRequestFragment.class) == null, 8000));
        } finally {
            backend.setPaymentsSucceed(false);
        }
        // Read after the try block, once the wait above has seen the new entry; "active" shows the
        // payment went through.
        JsonObject sub = backend.state().subscriptions.get(count);
        assertEquals("active", sub.get("status").getAsString());

        // Besides opening the screen, openDetails checks that the list row starts with this status
        // and price and that the details name matches the row.
        View details = openDetails(main, sub, "Active · £12.00");
        // Cancelling before the card look-ups return would change the screen while they are still
        // pending.
        settled(details);
        details.findViewById(R.id.cancel_subscription_button).performClick();
        confirmLatestDialog();
        // Polls the server's record of the subscription until its status reads cancelled.
        assertTrue(AppStart.waitFor(() -> sub.get("status").getAsString().equals("cancelled"), 8000));
        TextView status = details.findViewById(R.id.subscription_status);
        assertTrue(AppStart.waitFor(() -> status.getText().toString().startsWith(main.getString(R.string.sub_cancelled)), 8000));
        // Waits again before going to the history screen, for the same reason as before
        // cancelling.
        settled(details);

        // history -> the receipt of the plan's first payment
        details.findViewById(R.id.subscription_history_button).performClick();
        RecyclerView history = JobSteps.shown(main, SubscriptionHistoryFragment.class).requireView().findViewById(R.id.rv_subscription_history);
        // The adapter may still be null or empty when the history screen first shows, so both are
        // checked.
        assertTrue(AppStart.waitFor(() -> history.getAdapter() != null && history.getAdapter().getItemCount() > 0, 8000));
        JobSteps.tapRow(history, 0, View.NO_ID);
        View receipt = JobSteps.shown(main, SubscriptionReceiptFragment.class).requireView();
        // The receipt must show the plan's 12.00 total and a payment method ending in the saved
        // card's last four digits.
        assertTrue(((TextView) receipt.findViewById(R.id.val_sub_total)).getText().toString().endsWith(" 12.00"));
        assertTrue(((TextView) receipt.findViewById(R.id.val_sub_method)).getText().toString().endsWith("4242"));
        // the subscriptions tile lists it as cancelled
        assertEquals("Cancelled · £12.00", subscriptionRow(main, sub)[1]);
    }

    @Test
    public void aPendingSubscriptionIsActivatedWithAChosenCard() throws Exception {
        BackendServer backend = AppStart.backend();
        MainActivity main = JobSteps.openMain();
        // a plan taken without a card waits (pending) and its screen offers to choose one
        JobSteps.post(backend, "putServices", "{\"serviceid\":\"3\",\"plan_id\":\"301\"}");
        JsonObject sub = backend.state().subscriptions.get(backend.state().subscriptions.size() - 1);
        assertEquals("pending", sub.get("status").getAsString());
        // Payment count before activation; exactly one more is expected once a card is chosen.
        int payments = backend.state().subscriptionPayments.size();
        backend.setPaymentsSucceed(true);
        try {
            JobSteps.saveCard(backend);
            View details = openDetails(main, sub, "Pending · £12.00");
            settled(details);
            details.findViewById(R.id.select_card_button).performClick();
            RecyclerView cards = JobSteps.shown(main, ManageCardsFragment.class).requireView().findViewById(R.id.recycler_view);
            // The card list fills in after the screen opens; the saved card makes at least one
            // row.
            assertTrue(AppStart.waitFor(() -> cards.getAdapter() != null && cards.getAdapter().getItemCount() > 0, 8000));
            JobSteps.tapRow(cards, 0, View.NO_ID);
            // Choosing a card asks for confirmation before the subscription is activated and
            // charged.
            confirmLatestDialog();
            assertTrue(AppStart.waitFor(() -> sub.get("status").getAsString().equals("active"), 8000));
            // the stand-in records the charge just after the status
            assertTrue(AppStart.waitFor(() -> backend.state().subscriptionPayments.size() == payments + 1, 2000));
            // The details screen is looked up again instead of reusing a view, because the card
            // list was shown over it in between.
            TextView status = JobSteps.shown(main, SubscriptionDetailsFragment.class).requireView().findViewById(R.id.subscription_status);
            assertTrue(AppStart.waitFor(() -> status.getText().toString().startsWith(main.getString(R.string.sub_auto_renew_1)), 8000));
            // Lets the screen's look-ups finish while payments are still enabled.
            settled(JobSteps.shown(main, SubscriptionDetailsFragment.class).requireView());
        } finally {
            backend.setPaymentsSucceed(false);
        }
    }

    /** The subscriptions tile -> the subscription's row (its status and price start as given) -> its details screen. */
    private static View openDetails(MainActivity main, JsonObject sub, String status) {
        String[] row = subscriptionRow(main, sub);
        // On failure, the assertion message shows the actual row text.
        assertTrue(row[1], row[1].startsWith(status));
        RecyclerView list = JobSteps.shown(main, SubscriptionListFragment.class).requireView().findViewById(R.id.subscription_list);
        // row[2] holds the row's position as text, so it is parsed back to an int.
        JobSteps.tapRow(list, Integer.parseInt(row[2]), View.NO_ID);
        View details = JobSteps.shown(main, SubscriptionDetailsFragment.class).requireView();
        assertEquals(row[0], ((TextView) details.findViewById(R.id.subscription_name)).getText().toString());
        return details;
    }

    /** The subscriptions tile's row of the subscription: {name, status and price, position}. */
    private static String[] subscriptionRow(MainActivity main, JsonObject sub) {
        // Always reopens the subscriptions tile, so this works from whatever screen is showing.
        main.startFragmentOnAction("subscriptions", UiUtils.findMenuModel(main, "subscriptions"), null);
        RecyclerView list = JobSteps.shown(main, SubscriptionListFragment.class).requireView().findViewById(R.id.subscription_list);
        String name = sub.get("subscription_name").getAsString();
        // A one-element array because the lambda can only capture effectively final locals but
        // must report the position it found.
        int[] at = {-1};
        assertTrue(AppStart.waitFor(() -> {
            // The adapter is rechecked on every pass of the wait; a later matching row overwrites
            // an earlier one, so the last match wins.
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
                // Requires a space after the name, so a row whose name only begins with this one
                // and continues without a space does not match.
                if (JobSteps.rowText(list, i).startsWith(name + " ")) at[0] = i;
            }
            return at[0] >= 0;
        }, 8000));
        // Drops the name and its space; for example, a row "Weekly bouquet Active · £12.00" with
        // the name "Weekly bouquet" gives "Active · £12.00".
        return new String[] {name, JobSteps.rowText(list, at[0]).substring(name.length() + 1), String.valueOf(at[0])};
    }

    /** The screen's card look-ups have come back (a screen change before would drop its view under them). */
    private static void settled(View details) {
        // The progress bar is hidden once the card look-ups have returned.
        assertTrue(AppStart.waitFor(() -> details.findViewById(R.id.credit_card_progress_bar).getVisibility() == View.GONE, 8000));
        // The condition is never true, so this is a fixed 1000 ms pause; its false result is
        // ignored.
        AppStart.waitFor(() -> false, 1000);
    }

    private static void confirmLatestDialog() {
        Dialog[] dialog = new Dialog[1];
        // isShowing makes the wait skip an earlier dialog that is still the latest one but is no
        // longer on screen.
        assertTrue(AppStart.waitFor(() -> (dialog[0] = ShadowDialog.getLatestDialog()) != null && dialog[0].isShowing(), 5000));
        // The dialog may be either the AppCompat or the platform AlertDialog; each has its own
        // getButton, so the positive button is clicked through the matching cast.
        if (dialog[0] instanceof androidx.appcompat.app.AlertDialog) {
            ((androidx.appcompat.app.AlertDialog) dialog[0]).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            ((android.app.AlertDialog) dialog[0]).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
    }
}
