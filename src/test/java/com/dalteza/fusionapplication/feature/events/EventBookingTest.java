/*
 * Drives the events feature end to end through MainActivity under Robolectric, checking both the
 * screens and the bookings the backend records. Each path opens the events menu action and waits
 * for the list adapter to fill. It then taps a row's read-more link and polls the details footer's
 * tag before pressing it, because the footer changes only after a delay. A booking is detected
 * when backend.state().eventBookings grows past a count taken first, and the new booking is the
 * element at that old count's index. The helpers details and checkout repeat the opening path;
 * checkout also fills the registration form, pays with the saved card and returns the booking's
 * JSON.
 */
package com.dalteza.fusionapplication.feature.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.provider.CalendarContract;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.aberdeenstandard.bcnfira.AppStart;
import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.common.MainActivity;
import com.dalteza.fusionapplication.customview.FooterButton;
import com.dalteza.fusionapplication.feature.events.bookings.EventBookingSuccessFragment;
import com.dalteza.fusionapplication.feature.events.checkout.EventcheckoutFragment;
import com.dalteza.fusionapplication.feature.events.details.EventDetailsFragment;
import com.dalteza.fusionapplication.feature.events.registration.EventRegistrationFragment;
import com.dalteza.fusionapplication.feature.events.events.EventsFragment;
import com.dalteza.fusionapplication.feature.events.bookings.MyEventsFragment;
import com.dalteza.fusionapplication.feature.events.main.EventMainFragment;
import com.dalteza.fusionapplication.common.CbreModalDialog;
import com.dalteza.fusionapplication.common.ConfirmationFragment;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.dalteza.fusionapplication.feature.sharedspace.JobSteps;
import com.dalteza.fusionapplication.utility.UiUtils;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Events -> details -> book -> checkout -> success (getEvents, adHocOrderCost, bookEvents); a paid
 * session is charged to the saved card, or held until the payment is finalised (finalisePayment); my
 * events lists it and cancels it (getMyBooking, cancelEvents).
 */
@RunWith(RobolectricTestRunner.class)
public class EventBookingTest {

    /**
     * A free event goes from the details' book button straight to checkout, is booked, starts a
     * calendar insert, and is then cancelled from my events while the events screen stays in
     * place.
     */
    @Test
    public void aFreeEventIsBooked() {
        BackendServer backend = AppStart.backend();
        MainActivity main = JobSteps.openMain();
        // The count is taken before anything is booked, so later checks compare against it rather
        // than assume an empty list.
        int before = backend.state().eventBookings.size();
        // Opens the events screen the same way the menu does, with the menu model registered under
        // the same key.
        main.startFragmentOnAction("event_and_classes", UiUtils.findMenuModel(main, "event_and_classes"), null);
        RecyclerView events = JobSteps.shown(main, EventsFragment.class).requireView().findViewById(R.id.events_recycler_view);
        // The list loads asynchronously, so the adapter may be null or empty at first; the
        // condition is polled for up to 10000 ms.
        assertTrue(AppStart.waitFor(() -> events.getAdapter() != null && events.getAdapter().getItemCount() > 0, 10000));
        assertEquals("Lunchtime yoga Level 1 lounge Free Multiple times Join us for lunchtime yoga. Read more", JobSteps.rowText(events, 0)); // not booked yet
        JobSteps.tapRow(events, 0, R.id.readMore); // Lunchtime yoga, free

        EventDetailsFragment details = JobSteps.shown(main, EventDetailsFragment.class);
        // the footer becomes "book" 200 ms after the event is shown
        AppStart.waitFor(() -> {
            // Each poll moves the paused main looper 250 ms ahead, so the delayed footer change
            // gets to run; without idleFor the posted change would never fire.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return "book".equals(details.requireView().findViewById(R.id.footer_button).getTag());
        }, 8000);
        ((FooterButton) details.requireView().findViewById(R.id.footer_button)).getButtonView().performClick();

        // For a free event, checkout needs no card, and pressing book sends the booking.
        JobSteps.shown(main, EventcheckoutFragment.class).requireView().findViewById(R.id.eventCheckoutBook).performClick();
        // The booking is stored asynchronously, so the list size is polled until it is exactly one
        // larger.
        assertTrue(AppStart.waitFor(() -> backend.state().eventBookings.size() == before + 1, 8000));
        android.view.View success = JobSteps.shown(main, EventBookingSuccessFragment.class).requireView();
        assertEquals("View my events", ((Button) success.findViewById(R.id.confirmation_cta_button)).getText().toString());
        Button calendar = success.findViewById(R.id.confirmation_dismiss_button);
        assertEquals("Add to calendar", calendar.getText().toString());
        calendar.performClick();
        // The calendar button starts an ACTION_INSERT on the calendar events URI; Robolectric
        // records the intent instead of launching it, so the test reads it back here.
        Intent insert = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals(CalendarContract.Events.CONTENT_URI, insert.getData());
        assertEquals("Lunchtime yoga", insert.getStringExtra(CalendarContract.Events.TITLE));

        // "View my events" opens the events screen's my-events tab; a free booking is cancelled there without a
        // refund screen and the list is reloaded with it cancelled
        success.findViewById(R.id.confirmation_cta_button).performClick();
        MyEventsFragment myEvents = JobSteps.shown(main, MyEventsFragment.class);
        RecyclerView mine = myEvents.requireView().findViewById(R.id.event_my_bookings_list_rv);
        // Exactly one row is expected: the booking made above.
        assertTrue(AppStart.waitFor(() -> mine.getAdapter() != null && mine.getAdapter().getItemCount() == 1, 8000));
        assertTrue(JobSteps.rowText(mine, 0).startsWith("Lunchtime yoga"));
        JobSteps.tapRow(mine, 0, R.id.cancel_button);
        JobSteps.shown(main, CbreModalDialog.class).requireView().findViewById(R.id.modal_primary).performClick();
        // A cancelled row hides its cancel button, so GONE on the first row's button shows that
        // the reloaded list has the booking as cancelled.
        assertTrue(AppStart.waitFor(() -> mine.findViewHolderForAdapterPosition(0) != null
                && mine.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cancel_button).getVisibility() == android.view.View.GONE, 8000));
        // The content frame still holds the events main fragment, so no confirmation or refund
        // screen replaced it.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof EventMainFragment);
    }

    /**
     * Books the first event, reopens it so that its footer offers cancel, and confirms the
     * cancellation from the details screen.
     */
    @Test
    public void aBookingIsCancelledFromTheEventsDetails() {
        BackendServer backend = AppStart.backend();
        MainActivity main = JobSteps.openMain();
        int before = backend.state().eventBookings.size();
        ((FooterButton) details(main, "book").requireView().findViewById(R.id.footer_button)).getButtonView().performClick();
        JobSteps.shown(main, EventcheckoutFragment.class).requireView().findViewById(R.id.eventCheckoutBook).performClick();
        assertTrue(AppStart.waitFor(() -> backend.state().eventBookings.size() == before + 1, 8000));

        // the booked event's details offer to cancel it; the cancelled booking is confirmed
        ((FooterButton) details(main, "cancel").requireView().findViewById(R.id.footer_button)).getButtonView().performClick();
        JobSteps.shown(main, CbreModalDialog.class).requireView().findViewById(R.id.modal_primary).performClick();
        // The new booking sits at index before in the backend list, and its cancelled flag turns
        // true once the cancel request is handled.
        assertTrue(AppStart.waitFor(() -> backend.state().eventBookings.get(before).get("cancelled").getAsBoolean(), 8000));
        // Cancelling from the details screen, unlike cancelling a free booking from my events,
        // replaces the content with a confirmation screen.
        assertTrue(AppStart.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof ConfirmationFragment, 5000));
        String text = ((android.widget.TextView) main.findViewById(R.id.confirmation_title)).getText().toString();
        // Passing text as the message shows the actual title if the prefix check fails.
        assertTrue(text, text.startsWith("Your booking for Lunchtime yoga ("));
    }

    /** Events -> the first event (Lunchtime yoga) -> its details, once the footer offers to book or cancel. */
    private static EventDetailsFragment details(MainActivity main, String footer) {
        // Opens the same events list and first row as the free-event test, so both calls reach the
        // same event.
        main.startFragmentOnAction("event_and_classes", UiUtils.findMenuModel(main, "event_and_classes"), null);
        RecyclerView events = JobSteps.shown(main, EventsFragment.class).requireView().findViewById(R.id.events_recycler_view);
        assertTrue(AppStart.waitFor(() -> events.getAdapter() != null && events.getAdapter().getItemCount() > 0, 10000));
        JobSteps.tapRow(events, 0, R.id.readMore);
        EventDetailsFragment details = JobSteps.shown(main, EventDetailsFragment.class);
        // The footer's tag names its mode ("book" or "cancel"), and this wait is asserted, so a
        // details screen stuck in the other mode fails here.
        assertTrue(AppStart.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return footer.equals(details.requireView().findViewById(R.id.footer_button).getTag());
        }, 8000));
        return details;
    }

    /**
     * With payments set to succeed, checkout charges the saved card at once and the booking is
     * paid; cancelling it from my events refunds and cancels it.
     */
    @Test
    public void aPaidEventIsChargedToTheCardThenCancelledFromMyEvents() throws Exception {
        BackendServer backend = AppStart.backend();
        MainActivity main = JobSteps.openMain();
        // The switch is reset in finally, so a failed assertion cannot leave payments succeeding
        // for later tests.
        backend.setPaymentsSucceed(true);
        JsonObject booking;
        try {
            // Stores a card in the backend so that checkout can show and use it.
            JobSteps.saveCard(backend);
            booking = checkout(backend, main);
            assertNotNull(JobSteps.shown(main, EventBookingSuccessFragment.class));
            // The waits below read this same object again, relying on the backend updating its
            // record in place.
            assertEquals("paid", booking.get("payment_status").getAsString());
        } finally {
            backend.setPaymentsSucceed(false);
        }

        // back leaves past the checkout to the events screen; my events is its second tab
        main.onBackPressed();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof EventMainFragment);
        TabLayout tabs = JobSteps.shown(main, EventMainFragment.class).requireView().findViewById(R.id.tab_layout);
        tabs.getTabAt(1).select();
        RecyclerView mine = JobSteps.shown(main, MyEventsFragment.class).requireView().findViewById(R.id.event_my_bookings_list_rv);
        assertTrue(AppStart.waitFor(() -> mine.getAdapter() != null && mine.getAdapter().getItemCount() == 1, 8000));
        JobSteps.tapRow(mine, 0, R.id.cancel_button);
        JobSteps.shown(main, CbreModalDialog.class).requireView().findViewById(R.id.modal_primary).performClick();
        // Cancelling a paid booking moves payment_status from paid to refunded and sets cancelled.
        assertTrue(AppStart.waitFor(() -> "refunded".equals(booking.get("payment_status").getAsString()), 8000));
        assertTrue(booking.get("cancelled").getAsBoolean());
        // A paid cancellation ends on a confirmation screen.
        assertTrue(AppStart.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof ConfirmationFragment, 5000));
    }

    /**
     * Without setPaymentsSucceed the charge stays unpaid: the booking exists, but the app shows an
     * error toast and no success screen.
     */
    @Test
    public void anUnpaidCardPaymentIsNotConfirmed() throws Exception {
        BackendServer backend = AppStart.backend();
        MainActivity main = JobSteps.openMain();
        JobSteps.saveCard(backend);
        // the provider leaves the charge unpaid: the booking is held and finalising it is refused
        JsonObject booking = checkout(backend, main);
        assertEquals("unpaid", booking.get("payment_status").getAsString());
        assertTrue(AppStart.waitFor(() -> "The payment was not completed".equals(ShadowToast.getTextOfLatestToast()), 8000));
        // Read again after the toast, to show that the refused finalising did not turn the booking
        // paid.
        assertEquals("unpaid", booking.get("payment_status").getAsString());
        // find returns null because no success fragment was ever added.
        assertNull(JobSteps.find(main.getSupportFragmentManager(), EventBookingSuccessFragment.class));
    }

    /** Events -> the paid wine tasting -> its custom fields (no warnings yet) -> checkout with the saved card -> book. */
    private static JsonObject checkout(BackendServer backend, MainActivity main) {
        // Counted first so the booking made here is identified by index, as in the other tests.
        int before = backend.state().eventBookings.size();
        main.startFragmentOnAction("event_and_classes", UiUtils.findMenuModel(main, "event_and_classes"), null);
        RecyclerView events = JobSteps.shown(main, EventsFragment.class).requireView().findViewById(R.id.events_recycler_view);
        // More than one row is needed, because the paid event is at index 1.
        assertTrue(AppStart.waitFor(() -> events.getAdapter() != null && events.getAdapter().getItemCount() > 1, 10000));
        JobSteps.tapRow(events, 1, R.id.readMore); // Wine tasting, 25.00
        EventDetailsFragment details = JobSteps.shown(main, EventDetailsFragment.class);
        AppStart.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return "book".equals(details.requireView().findViewById(R.id.footer_button).getTag());
        }, 8000);
        ((FooterButton) details.requireView().findViewById(R.id.footer_button)).getButtonView().performClick();
        // This event has custom fields, so book opens the registration form before checkout.
        android.view.View form = JobSteps.shown(main, EventRegistrationFragment.class).requireView();
        android.view.ViewGroup fields = form.findViewById(R.id.customFieldsContainer);
        for (int i = 0; i < fields.getChildCount(); i++) { // its text, e-mail and time fields show no warning before the form is sent
            assertEquals(android.view.View.GONE, fields.getChildAt(i).findViewById(R.id.warning_label_view).getVisibility());
        }
        // the optional e-mail, typed and then cleared again, is not asked for
        android.widget.EditText email = (android.widget.EditText) ((android.view.ViewGroup) fields.getChildAt(1)).getChildAt(1);
        // Setting text and then clearing it runs the field's change handling both ways before the
        // form is sent.
        email.setText("jamie.rivera@northwind.example");
        email.setText("");
        ((FooterButton) form.findViewById(R.id.eventRegistrationButton)).getButtonView().performClick();
        android.view.View checkout = JobSteps.shown(main, EventcheckoutFragment.class).requireView();
        android.widget.TextView card = checkout.findViewById(R.id.eventCheckoutCard);
        // The checkout shows the saved card by its last digits; waiting for them means the card
        // has loaded before book is pressed.
        assertTrue(AppStart.waitFor(() -> card.getText().toString().endsWith("4242"), 8000));
        checkout.findViewById(R.id.eventCheckoutBook).performClick();
        assertTrue(AppStart.waitFor(() -> backend.state().eventBookings.size() == before + 1, 8000));
        // The new booking is the element at the old count's index.
        return backend.state().eventBookings.get(before);
    }
}
