package com.dalteza.fusionapplication.feature.sharedspace;

import static org.junit.Assert.assertTrue;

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

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** C2: my space bookings -> details -> cancel (getSpacesMyBookings, cancelSpaceBooking). */
@RunWith(RobolectricTestRunner.class)
public class MySpaceBookingsTest {

    @Test
    public void aBookingIsCancelledFromMyBookings() {
        BackendServer backend = AppStart.backend();
        MainActivity main = JobSteps.openMain();
        BookSpaceRequest request = new BookSpaceRequest();
        request.spaceId = "s2";
        request.selectedDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(SharedSpaceTest.nextWeekday().getTime());
        request.startTime = "11:00";
        request.durationInMinutes = 30;
        request.numberOfAttendees = 1;
        String[] id = new String[1];
        new SharedSpaceRepository().bookSpace(request, new ResponseCallback<BookSpaceResponse>() {
            public void onSuccess(BookSpaceResponse response) { id[0] = response.getBookingId(); }
            public void onError(ErrorResponse error) { throw new AssertionError(error.message); }
        });
        assertTrue(AppStart.waitFor(() -> id[0] != null, 8000));

        main.startFragmentOnAction("spaces", UiUtils.findMenuModel(main, "spaces"), null);
        SharedSpaceFragment spaces = JobSteps.shown(main, SharedSpaceFragment.class);
        ((TabLayout) spaces.requireView().findViewById(R.id.spaces_tab_layout)).getTabAt(1).select();
        RecyclerView bookings = JobSteps.shown(main, BookedSpacesFragment.class).requireView().findViewById(R.id.booked_space_list);
        assertTrue(AppStart.waitFor(() -> bookings.getAdapter() != null && bookings.getAdapter().getItemCount() > 0, 8000));
        JobSteps.tapRow(bookings, bookings.getAdapter().getItemCount() - 1, R.id.detailsBtn);

        JobSteps.shown(main, BookedSpaceFragment.class).requireView().findViewById(R.id.booked_space_cancel).performClick();
        assertTrue(AppStart.waitFor(() -> backend.state().spaceBookings.stream()
                .anyMatch(b -> b.get("id").getAsString().equals(id[0]) && b.get("status").getAsString().equals("cancelled")), 8000));
    }
}
