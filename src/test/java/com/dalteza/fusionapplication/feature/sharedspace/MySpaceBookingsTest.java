/*
 * Tests the "my bookings" tab of the spaces screen. Two Focus room bookings are made through the
 * app's repository, and the second is then edited in the backend's state to cover all of today, so
 * its door can be opened now. The test checks that row's unlock button, its details screen and a
 * door opening recorded by the backend. It then cancels the other booking from its details screen,
 * and the backend must mark it cancelled with the list one row shorter. myBookings reopens the
 * spaces tile and selects the tab each time, so each list is freshly loaded.
 */
package com.dalteza.fusionapplication.feature.sharedspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aberdeenstandard.bcnfira.AppStart;
import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.common.MainActivity;
import com.dalteza.fusionapplication.data.ResponseCallback;
import com.dalteza.fusionapplication.data.model.ErrorResponse;
import com.dalteza.fusionapplication.data.model.request.sharedspace.BookSpaceRequest;
import com.dalteza.fusionapplication.data.model.response.sharedspace.BookSpaceResponse;
import com.dalteza.fusionapplication.data.repository.SharedSpaceRepository;
import com.dalteza.fusionapplication.feature.sharedspace.bookedspace.BookedSpaceFragment;
import com.dalteza.fusionapplication.feature.sharedspace.bookings.BookedSpacesFragment;
import com.dalteza.fusionapplication.feature.sharedspace.sharedspace.SharedSpaceFragment;
import com.dalteza.fusionapplication.utility.UiUtils;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** My space bookings -> details -> open the room's door; another -> details -> cancel (getSpacesMyBookings, gallagherSpacesOpenDoor, cancelSpaceBooking). */
@RunWith(RobolectricTestRunner.class)
public class MySpaceBookingsTest {

    @Test
    public void aBookingsDoorIsOpenedAndAnotherBookingCancelled() {
        BackendServer backend = AppStart.backend();
        MainActivity main = JobSteps.openMain();
        // Both bookings are for the next weekday at 30 minutes; the 11:00 one stays there and is
        // later cancelled.
        String later = book("11:00");
        String today = book("12:00");
        // the second booking is moved to today, all day (in the stand-in's state), so its door may open now;
        // in the last minutes before midnight (building 101's zone) the test waits for the new day
        AppStart.waitFor(() -> LocalTime.now(ZoneId.of("Europe/London")).isBefore(LocalTime.of(23, 57)), 200_000);
        // The JsonObject held in the backend's state is changed in place, so the backend serves
        // the edited date and times.
        JsonObject now = backend.state().spaceBookings.stream().filter(b -> b.get("id").getAsString().equals(today)).findFirst().get();
        now.addProperty("date", LocalDate.now(ZoneId.of("Europe/London")).toString()); // building 101's zone
        now.addProperty("time_start", "00:00");
        now.addProperty("time_end", "23:59");
        // Door openings are counted before the tap so exactly one more can be expected.
        int openings = backend.state().doorOpenings.size();

        RecyclerView bookings = myBookings(main);
        // The booking moved to today is expected in the last row.
        int last = bookings.getAdapter().getItemCount() - 1;
        assertTrue(JobSteps.rowText(bookings, last).contains(today));
        // The unlock button shows for a booking that is on now.
        assertEquals(View.VISIBLE, row(bookings, last).findViewById(R.id.unlockBtn).getVisibility());
        JobSteps.tapRow(bookings, last, R.id.detailsBtn);
        View details = JobSteps.shown(main, BookedSpaceFragment.class).requireView();
        assertEquals("Focus room", ((TextView) details.findViewById(R.id.booked_space_title)).getText().toString());
        // The status text must match the confirmed string resource.
        assertEquals(main.getString(R.string.spaces_booking_confirmed), ((TextView) details.findViewById(R.id.booked_space_status)).getText().toString());
        assertEquals(View.GONE, details.findViewById(R.id.booked_space_cancel).getVisibility()); // past its cancellation cut-off
        details.findViewById(R.id.booked_space_open_door).performClick();
        assertTrue(AppStart.waitFor(() -> main.getString(R.string.space_door_opened).equals(ShadowToast.getTextOfLatestToast()), 8000));
        // Exactly one door opening is added by the tap.
        assertEquals(openings + 1, backend.state().doorOpenings.size());

        RecyclerView again = myBookings(main);
        // Row last - 1 holds the 11:00 booking still on the next weekday.
        assertTrue(JobSteps.rowText(again, last - 1).contains(later));
        JobSteps.tapRow(again, last - 1, R.id.detailsBtn);
        JobSteps.shown(main, BookedSpaceFragment.class).requireView().findViewById(R.id.booked_space_cancel).performClick();
        // The backend marks the booking's status cancelled and does not remove it.
        assertTrue(AppStart.waitFor(() -> backend.state().spaceBookings.stream()
                .anyMatch(b -> b.get("id").getAsString().equals(later) && b.get("status").getAsString().equals("cancelled")), 8000));
        // back on my bookings, which no longer lists it
        RecyclerView left = myBookings(main);
        // With last + 1 rows before, one cancellation leaves last rows; for five rows, last is 4
        // and four remain.
        assertTrue(AppStart.waitFor(() -> left.getAdapter().getItemCount() == last, 8000));
    }

    /** Books the Focus room (it has a door) next weekday at the time, as the app's repository does. */
    private static String book(String time) {
        BookSpaceRequest request = new BookSpaceRequest();
        // s2 is the Focus room, the space with a door.
        request.spaceId = "s2";
        // The date is formatted as yyyy-MM-dd in Locale.US.
        request.selectedDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(SharedSpaceTest.nextWeekday().getTime());
        request.startTime = time;
        request.durationInMinutes = 30;
        request.numberOfAttendees = 1;
        String[] id = new String[1];
        // The callback stores the new booking id; an error leaves it null, so the wait below fails
        // after 8000 ms.
        new SharedSpaceRepository().bookSpace(request, new ResponseCallback<BookSpaceResponse>() {
            public void onSuccess(BookSpaceResponse response) { id[0] = response.getBookingId(); }
            public void onError(ErrorResponse error) { throw new AssertionError(error.message); }
        });
        assertTrue(AppStart.waitFor(() -> id[0] != null, 8000));
        return id[0];
    }

    /** The spaces tile -> its "my bookings" tab, once listed. */
    private static RecyclerView myBookings(MainActivity main) {
        // Opening the tile each time replaces the screen, so the list is loaded again.
        main.startFragmentOnAction("spaces", UiUtils.findMenuModel(main, "spaces"), null);
        SharedSpaceFragment spaces = JobSteps.shown(main, SharedSpaceFragment.class);
        ((TabLayout) spaces.requireView().findViewById(R.id.spaces_tab_layout)).getTabAt(1).select();
        // The condition is never true, so this pauses 300 ms to let the tab switch settle before
        // the list is looked up.
        AppStart.waitFor(() -> false, 300);
        RecyclerView bookings = JobSteps.shown(main, BookedSpacesFragment.class).requireView().findViewById(R.id.booked_space_list);
        // The list is returned only once it has at least one row.
        assertTrue(AppStart.waitFor(() -> bookings.getAdapter() != null && bookings.getAdapter().getItemCount() > 0, 8000));
        return bookings;
    }

    private static View row(RecyclerView list, int position) {
        // Scrolling first makes the row's view holder exist, so findViewHolderForAdapterPosition
        // returns it.
        list.scrollToPosition(position);
        AppStart.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null, 3000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
