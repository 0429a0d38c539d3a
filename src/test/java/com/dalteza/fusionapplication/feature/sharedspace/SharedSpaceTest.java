/*
 * Tests browsing and booking shared spaces against a local backend. openSpaces opens the spaces
 * tile and waits for the building's three spaces. toCheckout then feeds a slot into the booking
 * screen as if the calendar had returned it, ticks both terms and books, ending on the checkout.
 * The tests book a free room and find it in my bookings, and book a priced desk to pay later via
 * the payment sheet. They also check that the add-card sheet opens only once across an activity
 * recreate, and that the features filter narrows the list both before and after a recreate.
 */
package com.dalteza.fusionapplication.feature.sharedspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.aberdeenstandard.bcnfira.AppStart;
import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.common.ConfirmationFragment;
import com.dalteza.fusionapplication.common.MainActivity;
import com.dalteza.fusionapplication.customview.FooterButton;
import com.dalteza.fusionapplication.data.Timer;
import com.dalteza.fusionapplication.feature.payment.addcard.AddCardSheet;
import com.dalteza.fusionapplication.feature.payment.checkout.CheckoutFragment;
import com.dalteza.fusionapplication.feature.payment.selectpayment.SelectPaymentMethodBottomSheet;
import com.dalteza.fusionapplication.feature.sharedspace.book.BookSpaceFragment;
import com.dalteza.fusionapplication.feature.sharedspace.bookings.BookedSpacesFragment;
import com.dalteza.fusionapplication.feature.sharedspace.browsespace.BrowseSpaceFragment;
import com.dalteza.fusionapplication.feature.sharedspace.filter.SpacesFilterSheet;
import com.dalteza.fusionapplication.feature.sharedspace.model.FormInputModel;
import com.dalteza.fusionapplication.feature.sharedspace.sharedspace.SharedSpaceFragment;
import com.dalteza.fusionapplication.feature.sharedspace.view.SharedSpaceBookingFormView;
import com.dalteza.fusionapplication.utility.UiUtils;
import com.google.gson.JsonObject;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/**
 * Spaces (their prices, the features filter) -> a space -> a calendar slot -> terms -> checkout with
 * the payment method chosen there -> booked (getSpaces, setPolicyAcceptance, adHocOrderCost, bookSpace).
 */
@RunWith(RobolectricTestRunner.class)
public class SharedSpaceTest {

    /** The next weekday (the seed's spaces open Monday to Friday). */
    static Calendar nextWeekday() {
        // The day advances at least once, so the result is never today.
        Calendar day = Calendar.getInstance();
        // Skips weekend days one at a time: from a Friday, +1 is Saturday, +1 Sunday, +1 Monday,
        // and the loop stops.
        do day.add(Calendar.DAY_OF_MONTH, 1);
        while (day.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || day.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY);
        return day;
    }

    @Test
    public void aSpaceIsBookedFromTheHomeMenu() {
        BackendServer backend = AppStart.backend();
        MainActivity main = JobSteps.openMain();
        RecyclerView spaces = openSpaces(main);
        // Row 1 is the free space, so its text shows the no-payment string.
        assertTrue(JobSteps.rowText(spaces, 1).contains(main.getString(R.string.no_payment_required)));
        JobSteps.tapRow(spaces, 1, R.id.space_description_view); // Focus room, free
        // The count before booking makes the new booking's index equal to this value.
        int before = backend.state().spaceBookings.size();
        // the slot the calendar hands back: next weekday 09:00, 30 minutes, 2 attendees
        CheckoutFragment checkout = toCheckout(main, new FormInputModel(nextWeekday().getTime(), new Timer("09:00"), new Timer(30), 2, null, null));

        // A free space books straight from the checkout button.
        checkout.requireView().findViewById(R.id.checkout_book).performClick();
        assertTrue(AppStart.waitFor(() -> backend.state().spaceBookings.size() == before + 1, 8000));
        // "My bookings" opens the spaces screen's my-bookings tab, which lists the new booking
        TextView mine = JobSteps.shown(main, ConfirmationFragment.class).requireView().findViewById(R.id.confirmation_cta_button);
        assertEquals(main.getString(R.string.spaces_my_bookings_tab), mine.getText().toString());
        mine.performClick();
        RecyclerView booked = JobSteps.shown(main, BookedSpacesFragment.class).requireView().findViewById(R.id.booked_space_list);
        assertTrue(AppStart.waitFor(() -> booked.getAdapter() != null && booked.getAdapter().getItemCount() > 0, 8000));
        // The booking added by this test sits at index before.
        String id = backend.state().spaceBookings.get(before).get("id").getAsString();
        // The new booking is expected in the last row of the list.
        assertTrue(JobSteps.rowText(booked, booked.getAdapter().getItemCount() - 1).contains(id));
    }

    @Test
    public void aPricedDeskIsBookedToPayLaterChosenInThePaymentSheet() throws Exception {
        BackendServer backend = AppStart.backend();
        MainActivity main = JobSteps.openMain();
        // The card is saved before spaces open, so the checkout finds it as the default method.
        JobSteps.saveCard(backend);
        RecyclerView spaces = openSpaces(main);
        assertTrue(JobSteps.rowText(spaces, 2).contains("£12.00 per")); // Hot desk, 12.00 an hour
        JobSteps.tapRow(spaces, 2, R.id.space_description_view);
        int before = backend.state().spaceBookings.size();
        // 60 minutes at 12.00 an hour gives a total of £12.00.
        View checkout = toCheckout(main, new FormInputModel(nextWeekday().getTime(), new Timer("14:00"), new Timer(60), 1, null, null)).requireView();
        assertEquals("£12.00", ((TextView) checkout.findViewById(R.id.checkout_total)).getText().toString());
        TextView method = checkout.findViewById(R.id.checkout_payment_method);
        // The saved card is shown as the method once the checkout has loaded the payment methods.
        assertTrue(AppStart.waitFor(() -> method.getText().toString().equals("visa •••• 4242"), 8000));

        // the sheet offers the card and "pay later"; pay later is chosen and the checkout shows it
        method.performClick();
        View sheet = JobSteps.shown(main, SelectPaymentMethodBottomSheet.class).requireView();
        RecyclerView options = sheet.findViewById(R.id.recycler_view);
        // The two options are the saved card and pay later.
        assertTrue(AppStart.waitFor(() -> options.getAdapter() != null && options.getAdapter().getItemCount() == 2, 8000));
        assertEquals(main.getString(R.string.pay_later), JobSteps.rowText(options, 1));
        // View.NO_ID finds no child view, so the whole row is clicked.
        JobSteps.tapRow(options, 1, View.NO_ID);
        FooterButton use = sheet.findViewById(R.id.footer_button);
        assertEquals(main.getString(R.string.payment_use_method), use.getText().toString());
        // FooterButton wraps a button, and the click goes to that inner view.
        use.getButtonView().performClick();
        assertTrue(AppStart.waitFor(() -> method.getText().toString().equals(main.getString(R.string.pay_on_arrival)), 5000));

        checkout.findViewById(R.id.checkout_book).performClick();
        assertTrue(AppStart.waitFor(() -> backend.state().spaceBookings.size() == before + 1, 8000));
        JsonObject booked = backend.state().spaceBookings.get(before);
        // The choice made in the sheet reaches the backend as pay_later.
        assertEquals("pay_later", booked.get("payment_status").getAsString());
        // The cost is compared with a 0.001 tolerance since it is a double.
        assertEquals(12.0, booked.get("cost").getAsDouble(), 0.001);
        assertNotNull(JobSteps.shown(main, ConfirmationFragment.class));
        main.onBackPressed(); // back past the checkout, to the spaces
        // Checked at once after the back press, with no wait.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof SharedSpaceFragment);
    }

    @Test
    public void theAddCardSheetOpensOnceWhenTheScreenTurnsAfterTheTap() {
        MainActivity main = JobSteps.openMain();
        RecyclerView spaces = openSpaces(main);
        JobSteps.tapRow(spaces, 2, R.id.space_description_view); // Hot desk, priced; no saved card
        toCheckout(main, new FormInputModel(nextWeekday().getTime(), new Timer("14:00"), new Timer(60), 1, null, null))
                .requireView().findViewById(R.id.checkout_payment_method).performClick();
        RecyclerView options = JobSteps.shown(main, SelectPaymentMethodBottomSheet.class).requireView().findViewById(R.id.recycler_view);
        // With no saved card, the first option is the add-card row, identified by its layout as
        // its view type.
        assertTrue(AppStart.waitFor(() -> options.getAdapter() != null && options.getAdapter().getItemCount() == 2
                && options.getAdapter().getItemViewType(0) == R.layout.add_card_item, 8000));
        JobSteps.tapRow(options, 0, View.NO_ID);
        assertNotNull(JobSteps.shown(main, AddCardSheet.class));
        // recreate destroys this activity and starts a new one, as a screen rotation would.
        main.recreate();
        assertTrue(AppStart.waitFor(main::isDestroyed, 5000));
        // The new MainActivity is taken from the activities in the RESUMED stage.
        MainActivity turned = (MainActivity) ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED).stream()
                .filter(a -> a instanceof MainActivity).findFirst().get();
        assertNotNull(JobSteps.shown(turned, SelectPaymentMethodBottomSheet.class));
        // The condition is never true, so this waits a full second for any second add-card sheet
        // to appear.
        AppStart.waitFor(() -> false, 1000);
        // count also searches child fragment managers, so a duplicate anywhere would make this 2.
        assertEquals(1, count(turned.getSupportFragmentManager(), AddCardSheet.class));
    }

    @Test
    public void theFeaturesFilterListsTheSpacesWithTheTickedFeature() {
        MainActivity main = JobSteps.openMain();
        RecyclerView spaces = openSpaces(main);
        JobSteps.shown(main, SharedSpaceFragment.class).requireView().findViewById(R.id.spaces_filter_button).performClick();
        ViewGroup features = JobSteps.shown(main, SpacesFilterSheet.class).requireView().findViewById(R.id.filter_features);
        // The filter offers exactly two features, in this order.
        assertEquals(2, features.getChildCount());
        assertEquals("Screen", ((CheckBox) features.getChildAt(0)).getText().toString());
        CheckBox video = (CheckBox) features.getChildAt(1);
        assertEquals("Video calls", video.getText().toString());
        video.setChecked(true);
        ((View) features.getParent()).findViewById(R.id.filter_apply).performClick();
        // Only one of the three spaces offers video calls.
        assertTrue(AppStart.waitFor(() -> spaces.getAdapter().getItemCount() == 1, 8000));
        String boardroom = JobSteps.rowText(spaces, 0);
        // The row text is the failure message; the boardroom shows its current price and the
        // former one.
        assertTrue(boardroom, boardroom.contains("Boardroom") && boardroom.contains("£40.00 per") && boardroom.contains("was £50.00"));
    }

    @Test
    public void theFilterAppliesWhenTheScreenTurnedWhileItWasOpen() {
        MainActivity main = JobSteps.openMain();
        openSpaces(main);
        JobSteps.shown(main, SharedSpaceFragment.class).requireView().findViewById(R.id.spaces_filter_button).performClick();
        assertNotNull(JobSteps.shown(main, SpacesFilterSheet.class));
        main.recreate();
        assertTrue(AppStart.waitFor(main::isDestroyed, 5000));
        MainActivity turned = (MainActivity) ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED).stream()
                .filter(a -> a instanceof MainActivity).findFirst().get();
        RecyclerView spaces = JobSteps.shown(turned, BrowseSpaceFragment.class).requireView().findViewById(R.id.space_list);
        // After the recreate the new browse list must again show all three spaces before
        // filtering.
        assertTrue(AppStart.waitFor(() -> spaces.getAdapter() != null && spaces.getAdapter().getItemCount() == 3, 10000));
        ViewGroup features = JobSteps.shown(turned, SpacesFilterSheet.class).requireView().findViewById(R.id.filter_features);
        ((CheckBox) features.getChildAt(1)).setChecked(true); // Video calls
        ((View) features.getParent()).findViewById(R.id.filter_apply).performClick();
        // The filter from the recreated sheet narrows the list to one space.
        assertTrue(AppStart.waitFor(() -> spaces.getAdapter().getItemCount() == 1, 8000));
    }

    private static int count(FragmentManager fm, Class<?> type) {
        int n = 0;
        // Adds 1 for each matching fragment and recurses into child managers of added fragments
        // only.
        for (Fragment f : fm.getFragments()) n += (type.isInstance(f) ? 1 : 0) + (f.isAdded() ? count(f.getChildFragmentManager(), type) : 0);
        return n;
    }

    /** The home menu's spaces tile: the building's three spaces. */
    private static RecyclerView openSpaces(MainActivity main) {
        main.startFragmentOnAction("spaces", UiUtils.findMenuModel(main, "spaces"), null);
        RecyclerView spaces = JobSteps.shown(main, BrowseSpaceFragment.class).requireView().findViewById(R.id.space_list);
        assertTrue(AppStart.waitFor(() -> spaces.getAdapter() != null && spaces.getAdapter().getItemCount() == 3, 10000));
        return spaces;
    }

    /** The shown space takes the slot the calendar hands back (its result code 533), the terms are ticked, then "book". */
    private static CheckoutFragment toCheckout(MainActivity main, FormInputModel slot) {
        BookSpaceFragment book = JobSteps.shown(main, BookSpaceFragment.class);
        // The space card becomes visible once the space's details have loaded.
        assertTrue(AppStart.waitFor(() -> book.requireView().findViewById(R.id.cv_space).getVisibility() == View.VISIBLE, 8000));
        assertEquals("I agree to the Space privacy *", ((TextView) book.requireView().findViewById(R.id.privacyPolicyView).findViewById(R.id.terms_text)).getText().toString());
        // The result code 533 and the FORM_INPUT_DATA_KEY extra carry the slot, as a calendar
        // result would.
        book.onActivityResult(533, Activity.RESULT_OK, new Intent().putExtra("FORM_INPUT_DATA_KEY", slot));
        ((SharedSpaceBookingFormView) book.requireView().findViewById(R.id.space_booking_form)).setFormInputModel(slot);
        // Both the privacy and the terms checkboxes must be ticked before booking.
        for (int terms : new int[] {R.id.privacyPolicyView, R.id.termsPolicyView}) {
            ((CheckBox) book.requireView().findViewById(terms).findViewById(R.id.terms_checkbox)).setChecked(true);
        }
        book.requireView().findViewById(R.id.book_now_btn).performClick();
        // The checkout is returned once its view exists.
        return JobSteps.shown(main, CheckoutFragment.class);
    }

}
