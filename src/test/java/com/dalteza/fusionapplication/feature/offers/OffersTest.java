package com.dalteza.fusionapplication.feature.offers;

import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.aberdeenstandard.bcnfira.AppStart;
import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.common.MainActivity;
import com.dalteza.fusionapplication.customview.FooterButton;
import com.dalteza.fusionapplication.feature.offers.details.OfferDetailsFragment;
import com.dalteza.fusionapplication.feature.offers.list.OffersListFragment;
import com.dalteza.fusionapplication.utility.UiUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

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
        row(offers, 0).performClick();
        assertTrue(AppStart.waitFor(() -> (shown[0] = main.getSupportFragmentManager().findFragmentById(R.id.content)) instanceof OfferDetailsFragment, 5000));
        OfferDetailsFragment details = (OfferDetailsFragment) shown[0];
        // taps within 500 ms of the screen's start are ignored as repeats
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        ((FooterButton) details.requireView().findViewById(R.id.btn_redeem)).getButtonView().performClick();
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

    /** The row at a position, once the list has been laid out as the screen would. */
    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
