package com.dalteza.fusionapplication.feature.loadingbay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.aberdeenstandard.bcnfira.AppStart;
import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.common.MainActivity;
import com.dalteza.fusionapplication.feature.loadingbay.bays.LoadingBayListFragment;
import com.dalteza.fusionapplication.feature.loadingbay.request.LoadingBayRequestFragment;
import com.dalteza.fusionapplication.utility.UiUtils;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;

import backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** D6 from the start: the loading bay tile lists the bays; a bay is requested (getLoadingBays, bookLoadingBay). */
@RunWith(RobolectricTestRunner.class)
public class LoadingBayJobTest {

    @Test
    public void aBayChosenFromTheListIsRequested() {
        BackendServer backend = AppStart.backend();
        int requests = backend.state().bayRequests.size();
        MainActivity main = (MainActivity) AppStart.home();
        main.startFragmentOnAction("loading_bay", UiUtils.findMenuModel(main, "loading_bay"), null);
        Fragment[] shown = new Fragment[1];
        assertTrue(AppStart.waitFor(() -> (shown[0] = main.getSupportFragmentManager().findFragmentById(R.id.content)) instanceof LoadingBayMainFragment, 5000));
        layOut(shown[0].requireView());
        Fragment[] bays = new Fragment[1];
        assertTrue(AppStart.waitFor(() -> (bays[0] = firstList(shown[0])) != null && bays[0].getView() != null, 5000));
        RecyclerView list = bays[0].requireView().findViewById(R.id.loadingBayList);
        assertTrue(AppStart.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0, 10000));
        layOut(list);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();

        assertTrue(AppStart.waitFor(() -> (shown[0] = main.getSupportFragmentManager().findFragmentById(R.id.content)) instanceof LoadingBayRequestFragment, 5000));
        View form = shown[0].requireView();
        ((TextView) form.findViewById(R.id.floorInput)).setText("3");
        ((TextView) form.findViewById(R.id.suiteInput)).setText("301");
        ((TextView) form.findViewById(R.id.dateInput)).setText(nextWeekday());
        ((TextView) form.findViewById(R.id.companyInput)).setText("Northwind Traders Ltd");
        ((TextView) form.findViewById(R.id.vehicleInput)).setText("Van");
        ((TextView) form.findViewById(R.id.registrationInput)).setText("AB12 CDE");
        ((TextView) form.findViewById(R.id.timeInput)).setText("10:00");
        form.findViewById(R.id.submitButton).performClick();
        assertTrue(AppStart.waitFor(() -> backend.state().bayRequests.size() == requests + 1, 10000));
        assertEquals("AB12 CDE", backend.state().bayRequests.get(requests).get("registrationNumber").getAsString());
    }

    private static Fragment firstList(Fragment main) {
        for (Fragment f : main.getChildFragmentManager().getFragments()) {
            if (f instanceof LoadingBayListFragment) return f;
        }
        return null;
    }

    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /** The next weekday after today in the building's time zone (the bay is closed at weekends). */
    private static String nextWeekday() {
        LocalDate day = LocalDate.now(ZoneId.of("Europe/London")).plusDays(1);
        while (day.getDayOfWeek() == DayOfWeek.SATURDAY || day.getDayOfWeek() == DayOfWeek.SUNDAY) {
            day = day.plusDays(1);
        }
        return day.toString();
    }
}
