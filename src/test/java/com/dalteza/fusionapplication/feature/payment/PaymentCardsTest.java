package com.dalteza.fusionapplication.feature.payment;

import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.aberdeenstandard.bcnfira.AppStart;
import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.common.MainActivity;
import com.dalteza.fusionapplication.feature.payment.addcard.AddCardSheet;
import com.dalteza.fusionapplication.feature.payment.managecards.ManageCardsFragment;
import com.dalteza.fusionapplication.feature.payment.managecards.model.CardEditMode;
import com.dalteza.fusionapplication.feature.sharedspace.JobSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** C5: manage cards -> add a card (createPaymentMethod, confirmPaymentMethod) -> it is listed (get_stripe_cards). */
@RunWith(RobolectricTestRunner.class)
public class PaymentCardsTest {

    @Test
    public void aCardIsAddedOnceThePaymentProviderConfirmsIt() {
        BackendServer backend = AppStart.backend();
        backend.setPaymentsSucceed(true);
        try {
            MainActivity main = JobSteps.openMain();
            // as the subscription screen opens it
            ManageCardsFragment.newInstance(CardEditMode.EDIT).display(main);
            ManageCardsFragment cards = JobSteps.shown(main, ManageCardsFragment.class);
            RecyclerView list = cards.requireView().findViewById(R.id.recycler_view);
            AppStart.waitFor(() -> false, 500);
            int before = list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
            cards.requireView().findViewById(R.id.add_card_button).performClick();

            Fragment sheet = JobSteps.shown(main, AddCardSheet.class);
            ((EditText) sheet.requireView().findViewById(R.id.card_number)).setText("4242 4242 4242 4242");
            ((EditText) sheet.requireView().findViewById(R.id.card_expiry)).setText("12/30");
            ((EditText) sheet.requireView().findViewById(R.id.card_cvc)).setText("123");
            sheet.requireView().findViewById(R.id.add_card_button).performClick();
            assertTrue(AppStart.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == before + 1, 10000));
        } finally {
            backend.setPaymentsSucceed(false);
        }
    }
}
