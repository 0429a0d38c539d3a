/*
 * Walks the loading bay feature from the home screen against the backend. It opens the loading bay
 * screen, waits for its bay-list child fragment, taps the first bay, and submits the request form
 * for the next weekday. It then checks that the backend gained exactly one request. The "my
 * requests" tab (pager page 1) must list it as Pending until it is cancelled there. child finds
 * tab fragments that already have views, layOut sizes views so their rows exist, and nextWeekday
 * supplies a date the bay accepts.
 */
package com.dalteza.fusionapplication.feature.loadingbay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.aberdeenstandard.bcnfira.AppStart;
import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.common.MainActivity;
import com.dalteza.fusionapplication.feature.loadingbay.bays.LoadingBayListFragment;
import com.dalteza.fusionapplication.feature.loadingbay.myrequests.MyBayRequestsFragment;
import com.dalteza.fusionapplication.feature.loadingbay.request.LoadingBayRequestFragment;
import com.dalteza.fusionapplication.utility.UiUtils;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;

import backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** From the start: the loading bay tile lists the bays; a bay is requested, shows in "my requests" and is cancelled there (getLoadingBays, bookLoadingBay, getMyLoadingBayRequests, cancelLoadingBayRequest). */
@RunWith(RobolectricTestRunner.class)
public class LoadingBayJobTest {

    @Test
    public void aBayChosenFromTheListIsRequested() {
        // The request count is read before anything happens, so the test does not depend on the
        // backend starting empty; this count is also the index of the new request.
        BackendServer backend = AppStart.backend();
        int requests = backend.state().bayRequests.size();
        MainActivity main = (MainActivity) AppStart.home();
        main.startFragmentOnAction("loading_bay", UiUtils.findMenuModel(main, "loading_bay"), null);
        // One-element arrays let the waitFor lambdas store the fragment they found, since lambdas
        // can only read effectively final locals.
        Fragment[] shown = new Fragment[1];
        assertTrue(AppStart.waitFor(() -> (shown[0] = main.getSupportFragmentManager().findFragmentById(R.id.content)) instanceof LoadingBayMainFragment, 5000));
        // The main fragment is given a fixed 1080×1920 size before its tab fragments are looked
        // up.
        layOut(shown[0].requireView());
        Fragment[] bays = new Fragment[1];
        // child returns null until a bay-list fragment with a view exists, so the wait keeps
        // polling until then.
        assertTrue(AppStart.waitFor(() -> (bays[0] = child(shown[0], LoadingBayListFragment.class)) != null, 5000));
        RecyclerView list = bays[0].requireView().findViewById(R.id.loadingBayList);
        // The list may be attached before the bays arrive, so the wait needs both an adapter and
        // at least one item.
        assertTrue(AppStart.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0, 10000));
        layOut(list);
        // The first bay is the one whose name later reads "Dock A" in "my requests".
        list.findViewHolderForAdapterPosition(0).itemView.performClick();

        assertTrue(AppStart.waitFor(() -> (shown[0] = main.getSupportFragmentManager().findFragmentById(R.id.content)) instanceof LoadingBayRequestFragment, 5000));
        View form = shown[0].requireView();
        // The date is sent as ISO text (year-month-day) from LocalDate.toString, and the list row
        // later shows it in the same form.
        String day = nextWeekday();
        ((TextView) form.findViewById(R.id.floorInput)).setText("5");
        ((TextView) form.findViewById(R.id.suiteInput)).setText("512");
        ((TextView) form.findViewById(R.id.dateInput)).setText(day);
        ((TextView) form.findViewById(R.id.companyInput)).setText("Fabrikam Freight");
        ((TextView) form.findViewById(R.id.vehicleInput)).setText("Truck");
        ((TextView) form.findViewById(R.id.registrationInput)).setText("XY70 ZZT");
        ((TextView) form.findViewById(R.id.timeInput)).setText("14:30");
        // Submitting is expected to send the request and return to the loading bay screen on its
        // second tab.
        form.findViewById(R.id.submitButton).performClick();

        // Once sent, the loading bay screen is back on its "my requests" tab, which lists the request.
        assertTrue(AppStart.waitFor(() -> (shown[0] = main.getSupportFragmentManager().findFragmentById(R.id.content)) instanceof LoadingBayMainFragment
                && ((ViewPager) shown[0].requireView().findViewById(R.id.viewPager)).getCurrentItem() == 1, 10000));
        // Exactly one request must have been added by this submission.
        assertEquals(requests + 1, backend.state().bayRequests.size());
        // The new request is appended, so it sits at the index equal to the earlier count.
        assertEquals("XY70 ZZT", backend.state().bayRequests.get(requests).get("registrationNumber").getAsString());
        Fragment mine = child(shown[0], MyBayRequestsFragment.class);
        layOut(mine.requireView());
        RecyclerView rows = mine.requireView().findViewById(R.id.requestList);
        assertTrue(AppStart.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0, 10000));
        layOut(rows);
        // The last row is taken as the new request.
        View row = rows.findViewHolderForAdapterPosition(rows.getAdapter().getItemCount() - 1).itemView;
        assertEquals("Dock A", ((TextView) row.findViewById(R.id.bayName)).getText().toString());
        // The row shows the submitted date and time joined by a single space.
        assertEquals(day + " 14:30", ((TextView) row.findViewById(R.id.bayDate)).getText().toString());
        assertEquals("Pending", ((TextView) row.findViewById(R.id.bayStatus)).getText().toString());

        // Cancelling it from its row shows the new status.
        row.findViewById(R.id.cancelButton).performClick();
        // Each poll lays the list out again, so rows rebound after the cancel are read with their
        // current status.
        assertTrue(AppStart.waitFor(() -> {
            layOut(rows);
            View r = rows.findViewHolderForAdapterPosition(rows.getAdapter().getItemCount() - 1).itemView;
            return "Cancelled".equals(((TextView) r.findViewById(R.id.bayStatus)).getText().toString());
        }, 10000));
    }

    /**
     * Skips fragments whose view isn't created yet, so callers can call requireView on the result;
     * returns null if none match.
     */
    private static Fragment child(Fragment main, Class<? extends Fragment> type) {
        for (Fragment f : main.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getView() != null) return f;
        }
        return null;
    }

    /**
     * Exact 1080×1920 specs give the view a full-screen size, so a RecyclerView creates holders
     * for the positions the test reads.
     */
    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /** The next weekday after today in the building's time zone (the bay is closed at weekends). */
    private static String nextWeekday() {
        // Starts from tomorrow in the building's time zone; if tomorrow is a Saturday, the loop
        // below advances it to Monday.
        LocalDate day = LocalDate.now(ZoneId.of("Europe/London")).plusDays(1);
        while (day.getDayOfWeek() == DayOfWeek.SATURDAY || day.getDayOfWeek() == DayOfWeek.SUNDAY) {
            day = day.plusDays(1);
        }
        return day.toString();
    }
}
