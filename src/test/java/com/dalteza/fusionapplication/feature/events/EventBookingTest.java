package com.dalteza.fusionapplication.feature.events;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.aberdeenstandard.bcnfira.AppStart;
import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.common.MainActivity;
import com.dalteza.fusionapplication.customview.FooterButton;
import com.dalteza.fusionapplication.feature.events.bookings.EventBookingSuccessFragment;
import com.dalteza.fusionapplication.feature.events.checkout.EventcheckoutFragment;
import com.dalteza.fusionapplication.feature.events.details.EventDetailsFragment;
import com.dalteza.fusionapplication.feature.events.events.EventsFragment;
import com.dalteza.fusionapplication.feature.sharedspace.JobSteps;
import com.dalteza.fusionapplication.utility.UiUtils;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/** C3: events -> details -> book -> checkout -> success (getEvents, adHocOrderCost, bookEvents). */
@RunWith(RobolectricTestRunner.class)
public class EventBookingTest {

    @Test
    public void aFreeEventIsBooked() {
        BackendServer backend = AppStart.backend();
        MainActivity main = JobSteps.openMain();
        int before = backend.state().eventBookings.size();
        main.startFragmentOnAction("event_and_classes", UiUtils.findMenuModel(main, "event_and_classes"), null);
        RecyclerView events = JobSteps.shown(main, EventsFragment.class).requireView().findViewById(R.id.events_recycler_view);
        assertTrue(AppStart.waitFor(() -> events.getAdapter() != null && events.getAdapter().getItemCount() > 0, 10000));
        JobSteps.tapRow(events, 0, R.id.readMore); // Lunchtime yoga, free

        EventDetailsFragment details = JobSteps.shown(main, EventDetailsFragment.class);
        // the footer becomes "book" 200 ms after the event is shown
        AppStart.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return "book".equals(details.requireView().findViewById(R.id.footer_button).getTag());
        }, 8000);
        ((FooterButton) details.requireView().findViewById(R.id.footer_button)).getButtonView().performClick();

        JobSteps.shown(main, EventcheckoutFragment.class).requireView().findViewById(R.id.eventCheckoutBook).performClick();
        assertTrue(AppStart.waitFor(() -> backend.state().eventBookings.size() == before + 1, 8000));
        assertNotNull(JobSteps.shown(main, EventBookingSuccessFragment.class));
    }
}
