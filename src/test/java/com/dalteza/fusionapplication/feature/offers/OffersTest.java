package com.dalteza.fusionapplication.feature.offers;

import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.aberdeenstandard.bcnfira.AppStart;
import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.common.MainActivity;
import com.dalteza.fusionapplication.feature.offers.details.OfferDetailsFragment;
import com.dalteza.fusionapplication.feature.offers.list.OffersListFragment;
import com.dalteza.fusionapplication.utility.UiUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** B6: offers list -> details -> redeem with the offer's PIN (getOffer, putOffer). */
@RunWith(RobolectricTestRunner.class)
public class OffersTest {

    @Test
    public void anOfferIsRedeemedWithItsPin() throws Exception {
        BackendServer backend = AppStart.backend();
        MainActivity main = (MainActivity) AppStart.home();
        main.startFragmentOnAction("offers", UiUtils.findMenuModel(main, "offers"), null);
        Fragment[] shown = new Fragment[1];
        assertTrue(AppStart.waitFor(() -> (shown[0] = main.getSupportFragmentManager().findFragmentById(R.id.content)) instanceof OffersListFragment, 5000));
        RecyclerView offers = shown[0].requireView().findViewById(R.id.rv_offers);
        assertTrue(AppStart.waitFor(() -> offers.getAdapter() != null && offers.getAdapter().getItemCount() == 3, 10000));

        // the first offer ("2 for 1 coffee", PIN 2580, two uses per user)
        AppStart.waitFor(() -> offers.findViewHolderForAdapterPosition(0) != null, 3000);
        offers.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(AppStart.waitFor(() -> (shown[0] = main.getSupportFragmentManager().findFragmentById(R.id.content)) instanceof OfferDetailsFragment, 5000));
        OfferDetailsFragment details = (OfferDetailsFragment) shown[0];
        details.requireView().findViewById(R.id.btn_redeem).performClick();
        AppStart.waitFor(() -> false, 300);
        details.onPositiveButtonClicked("2580");
        assertTrue(AppStart.waitFor(() -> offer(backend, 1).contains("\"user_redemption_remaining\":1"), 10000));
    }

    /** The offer as the backend now reports it to the app's user (no header = the last session). */
    private static String offer(BackendServer backend, int id) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(backend.url() + "api/getOffer?payload={\"offer_id\":" + id + "}").openConnection();
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8).replace(" ", "");
            }
        } catch (Exception e) {
            return "";
        }
    }
}
