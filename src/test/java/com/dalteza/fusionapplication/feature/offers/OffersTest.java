package com.dalteza.fusionapplication.feature.offers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.aberdeenstandard.bcnfira.AppStart;
import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.common.MainActivity;
import com.dalteza.fusionapplication.customview.FooterButton;
import com.dalteza.fusionapplication.feature.menu.HomeJobTest;
import com.dalteza.fusionapplication.feature.offers.details.OfferDetailsFragment;
import com.dalteza.fusionapplication.feature.offers.list.OffersListFragment;
import com.dalteza.fusionapplication.utility.UiUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import backend.BackendServer;
import dialog.PinDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

/** Offers list -> details -> redeem with the offer's PIN and its required fields (getOffer, putOffer). */
@RunWith(RobolectricTestRunner.class)
public class OffersTest {

    @Test
    public void anOfferIsRedeemedWithItsPin() throws Exception {
        BackendServer backend = AppStart.backend();
        MainActivity main = (MainActivity) AppStart.home();

        // the first offer ("2 for 1 coffee", PIN 2580, two uses per user)
        OfferDetailsFragment details = openOffer(main, 0);
        // taps within 500 ms of the screen's start are ignored as repeats
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        FooterButton redeem = details.requireView().findViewById(R.id.btn_redeem);
        assertEquals("Redeem", redeem.getText().toString());
        redeem.getButtonView().performClick();
        AppStart.waitFor(() -> false, 300);
        details.onPositiveButtonClicked("2580");
        assertTrue(AppStart.waitFor(() -> offer(backend, 1).contains("\"user_redemption_remaining\":1"), 10000));
        assertTrue(AppStart.waitFor(() -> HomeJobTest.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(R.string.offers_offer_redeemed)) != null, 5000));
    }

    /** The offers tile -> the list -> the offer at a position: its details screen. */
    private static OfferDetailsFragment openOffer(MainActivity main, int position) {
        main.startFragmentOnAction("offers", UiUtils.findMenuModel(main, "offers"), null);
        Fragment[] shown = new Fragment[1];
        assertTrue(AppStart.waitFor(() -> (shown[0] = main.getSupportFragmentManager().findFragmentById(R.id.content)) instanceof OffersListFragment, 5000));
        RecyclerView offers = shown[0].requireView().findViewById(R.id.rv_offers);
        assertTrue(AppStart.waitFor(() -> offers.getAdapter() != null && offers.getAdapter().getItemCount() == 3, 10000));
        row(offers, position).performClick();
        assertTrue(AppStart.waitFor(() -> (shown[0] = main.getSupportFragmentManager().findFragmentById(R.id.content)) instanceof OfferDetailsFragment, 5000));
        return (OfferDetailsFragment) shown[0];
    }

    /** A required custom field left empty stops the redeem before the PIN is asked; filled in, it goes with the redeem. */
    @Test
    public void aRequiredFieldIsAskedForBeforeThePin() {
        BackendServer backend = AppStart.backend();
        MainActivity main = (MainActivity) AppStart.home();

        // the third offer ("Free cinema ticket", PIN 9911) asks "Which film?", required
        OfferDetailsFragment details = openOffer(main, 2);
        // before Redeem no field shows a warning, and the text field's input (label, then the text box) spans the field
        ViewGroup fields = details.requireView().findViewById(R.id.customFieldsContainer);
        ViewGroup field = (ViewGroup) fields.getChildAt(0);
        assertTrue(AppStart.waitFor(() -> field.getWidth() > 0, 5000));
        assertEquals(field.getWidth(), field.getChildAt(1).getWidth());
        for (int i = 0; i < fields.getChildCount(); i++) assertFalse(fields.getChildAt(i).findViewById(R.id.warning_label_view).isShown());
        View redeem = ((FooterButton) details.requireView().findViewById(R.id.btn_redeem)).getButtonView();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        redeem.performClick();
        AppStart.waitFor(() -> false, 300);
        assertNotNull(HomeJobTest.text(field, "Please complete Which film?"));
        assertFalse(ShadowDialog.getLatestDialog() instanceof PinDialog && ShadowDialog.getLatestDialog().isShowing());

        ((EditText) field.getChildAt(1)).setText("Dune");
        // the required choice ("Which showing?"), marked as the text field is, stops it too until one is chosen
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        redeem.performClick();
        AppStart.waitFor(() -> false, 300);
        assertNotNull(HomeJobTest.text(details.requireView(), "Please complete Which showing?"));
        assertNotNull(HomeJobTest.text(details.requireView(), "Which film?*"));
        assertNotNull(HomeJobTest.text(details.requireView(), "Which showing?*"));
        assertFalse(ShadowDialog.getLatestDialog() instanceof PinDialog && ShadowDialog.getLatestDialog().isShowing());
        View choice = ((ViewGroup) details.requireView().findViewById(R.id.customFieldsContainer)).getChildAt(1);
        assertEquals("Select", ((TextView) choice.findViewById(R.id.value_view)).getHint().toString()); // what to tap
        choice.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        assertNotNull(HomeJobTest.text(details.requireView(), "Evening"));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        redeem.performClick();
        assertTrue(AppStart.waitFor(() -> ShadowDialog.getLatestDialog() instanceof PinDialog && ShadowDialog.getLatestDialog().isShowing(), 5000));
        details.onPositiveButtonClicked("9911");
        assertTrue(AppStart.waitFor(() -> offer(backend, 3).contains("\"user_redemption_remaining\":0"), 10000));
        assertTrue(AppStart.waitFor(() -> HomeJobTest.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(R.string.offers_offer_redeemed)) != null, 5000));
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
