/*
 * Drives the card manager end to end against the test backend, whose payments-succeed flag decides
 * whether card confirmations go through. Setup posts a confirmed card and a plan paid with it. The
 * test then walks from the subscriptions tile through the plan's details to the card manager,
 * types a new card into the add sheet and sees it refused. It retries with payments succeeding,
 * then makes the listed card the default and deletes it. The list's adapter and the count taken
 * before adding are checked throughout, and cardText scrolls a row into view before reading it.
 */
package com.dalteza.fusionapplication.feature.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.aberdeenstandard.bcnfira.AppStart;
import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.common.MainActivity;
import com.dalteza.fusionapplication.feature.payment.addcard.AddCardSheet;
import com.dalteza.fusionapplication.feature.payment.managecards.CardOptionsSheet;
import com.dalteza.fusionapplication.feature.payment.managecards.ManageCardsFragment;
import com.dalteza.fusionapplication.feature.sharedspace.JobSteps;
import com.dalteza.fusionapplication.feature.subscription.details.SubscriptionDetailsFragment;
import com.dalteza.fusionapplication.feature.subscription.list.SubscriptionListFragment;
import com.dalteza.fusionapplication.utility.UiUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/**
 * A paid plan's details (subscriptions tile) -> change card -> manage cards -> add the typed card
 * (createPaymentMethod, confirmPaymentMethod): refused while the payment stand-in does not confirm it, listed
 * once it does (get_stripe_cards) -> make it the default -> delete it (delete_stripe_card).
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentCardsTest {

    @Test
    public void aTypedCardIsAddedOnceConfirmedThenMadeDefaultAndDeleted() throws Exception {
        BackendServer backend = AppStart.backend();
        MainActivity main = JobSteps.openMain();
        // a plan paid with a saved card -> the subscriptions tile -> its details -> "change card" opens the card manager
        backend.setPaymentsSucceed(true);
        // Payments succeed only inside this try. The finally turns them off again even if a post
        // throws, so the later add attempt meets a refusal.
        try {
            // The new card's id comes from the response's data.id. It is reused to confirm the
            // card and to pay for plan 301 of service 3.
            String card = JobSteps.post(backend, "createPaymentMethod", "{}").getAsJsonObject("data").get("id").getAsString();
            JobSteps.post(backend, "confirmPaymentMethod", "{\"id\":" + card + ",\"number\":\"4242424242424242\",\"expiry\":\"12/30\"}");
            JobSteps.post(backend, "putServices", "{\"serviceid\":\"3\",\"plan_id\":\"301\",\"card_id\":\"" + card + "\"}");
        } finally {
            backend.setPaymentsSucceed(false);
        }
        main.startFragmentOnAction("subscriptions", UiUtils.findMenuModel(main, "subscriptions"), null);
        RecyclerView subscriptions = JobSteps.shown(main, SubscriptionListFragment.class).requireView().findViewById(R.id.subscription_list);
        // The one paid plan should be the only row.
        assertTrue(AppStart.waitFor(() -> subscriptions.getAdapter() != null && subscriptions.getAdapter().getItemCount() == 1, 8000));
        JobSteps.tapRow(subscriptions, 0, View.NO_ID);
        View details = JobSteps.shown(main, SubscriptionDetailsFragment.class).requireView();
        View change = details.findViewById(R.id.tv_summary_change_card_fb);
        // Change card counts as ready once it is visible and the card progress bar has gone.
        assertTrue(AppStart.waitFor(() -> change.isShown() && details.findViewById(R.id.credit_card_progress_bar).getVisibility() == View.GONE, 8000));
        // The condition never holds, so this only lets about a second pass; its false result is
        // ignored.
        AppStart.waitFor(() -> false, 1000); // its card look-ups have come back (as SubscriptionTest.settled)
        change.performClick();
        ManageCardsFragment cards = JobSteps.shown(main, ManageCardsFragment.class);
        RecyclerView list = cards.requireView().findViewById(R.id.recycler_view);
        AppStart.waitFor(() -> false, 500);
        // Counts the cards already listed, or zero if the adapter is not set yet. Every later
        // count is measured against this number.
        int before = list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
        cards.requireView().findViewById(R.id.add_card_button).performClick();

        Fragment sheet = JobSteps.shown(main, AddCardSheet.class);
        ((EditText) sheet.requireView().findViewById(R.id.card_number)).setText("5555 5555 5555 4444");
        ((EditText) sheet.requireView().findViewById(R.id.card_expiry)).setText("11/29");
        ((EditText) sheet.requireView().findViewById(R.id.card_cvc)).setText("321");
        // First attempt, made while payments are still refused.
        sheet.requireView().findViewById(R.id.add_card_button).performClick();
        // the payment stand-in does not confirm the card: the sheet says so and stays
        TextView error = sheet.requireView().findViewById(R.id.error_text);
        assertTrue(AppStart.waitFor(() -> error.getVisibility() == View.VISIBLE
                && "The card was not confirmed".equals(error.getText().toString()), 8000));
        // A refused card leaves the sheet attached, so the typed details can be submitted again.
        assertTrue(sheet.isAdded());

        backend.setPaymentsSucceed(true);
        try {
            sheet.requireView().findViewById(R.id.add_card_button).performClick();
            // Success needs both the sheet closing and the list growing by exactly one.
            assertTrue(AppStart.waitFor(() -> !sheet.isAdded() && list.getAdapter() != null
                    && list.getAdapter().getItemCount() == before + 1, 10000));
        } finally {
            backend.setPaymentsSucceed(false);
        }
        // Index before is the first slot past the cards that were already listed.
        int row = before; // the stand-in lists cards in the order they were added
        // Only the last four digits of 5555 5555 5555 4444 are shown, and 11/29 reads back as
        // month 11 of 2029.
        assertEquals("•••• 4444", cardText(list, row, R.id.card_number));
        assertEquals("Expires 11/2029", cardText(list, row, R.id.expiry_date));

        // its options: make it the default, then (as the default) only delete it
        JobSteps.tapRow(list, row, View.NO_ID);
        View options = JobSteps.shown(main, CardOptionsSheet.class).requireView();
        TextView makeDefault = options.findViewById(R.id.make_default_option);
        // A card that is not the default offers both actions.
        assertEquals(main.getString(R.string.card_make_default), makeDefault.getText().toString());
        assertEquals("Delete card 4444", ((TextView) options.findViewById(R.id.delete_option)).getText().toString());
        makeDefault.performClick();
        // The default mark is appended to that row's number text.
        assertTrue(AppStart.waitFor(() -> cardText(list, row, R.id.card_number).endsWith(main.getString(R.string.card_default)), 5000));

        JobSteps.tapRow(list, row, View.NO_ID);
        CardOptionsSheet second = JobSteps.shown(main, CardOptionsSheet.class);
        // Once the card is the default, its make-default option is hidden and only delete remains.
        assertEquals(View.GONE, second.requireView().findViewById(R.id.make_default_option).getVisibility());
        second.requireView().findViewById(R.id.delete_option).performClick();
        // Deleting returns the list to its starting size and clears the stored card id, and the
        // manager stays on screen.
        assertTrue(AppStart.waitFor(() -> list.getAdapter().getItemCount() == before, 8000));
        assertNull(new com.dalteza.fusionapplication.common.base.AppPreferences(main).getCardId());
        assertNotNull(JobSteps.shown(main, ManageCardsFragment.class));
    }

    /**
     * The wait's result is ignored. If the row never gets a holder, the next lookup fails with a
     * NullPointerException rather than a clear assertion.
     */
    private static String cardText(RecyclerView list, int position, int viewId) {
        list.scrollToPosition(position);
        AppStart.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null, 3000);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(viewId)).getText().toString();
    }
}
