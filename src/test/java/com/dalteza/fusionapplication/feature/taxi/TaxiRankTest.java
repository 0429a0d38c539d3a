/*
 * Opens the taxi tile from the home screen and waits for the building's two ranks to be listed
 * from the backend. It then applies the quiet filter and checks that one rank row remains, with
 * its name and stand text, and that the filter title shows the idle text.
 */
package com.dalteza.fusionapplication.feature.taxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.aberdeenstandard.bcnfira.AppStart;
import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.common.MainActivity;
import com.dalteza.fusionapplication.utility.UiUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The taxi ranks (integration MotherApp fetchMotherAppv2), and the ranks of one state. */
@RunWith(RobolectricTestRunner.class)
public class TaxiRankTest {

    @Test
    public void theRanksWithTaxisWaitingAreShownByState() {
        MainActivity main = (MainActivity) AppStart.home();
        main.startFragmentOnAction("taxi_service", UiUtils.findMenuModel(main, "taxi_service"), null);
        Fragment[] shown = new Fragment[1];
        // The assignment inside the lambda keeps the fragment that was found, so its view can be
        // used after the wait.
        assertTrue(AppStart.waitFor(() -> (shown[0] = main.getSupportFragmentManager().findFragmentById(R.id.content)) instanceof TaxiFragment, 5000));
        View screen = shown[0].requireView();
        LinearLayout ranks = screen.findViewById(R.id.taxiRankList);
        // the building's two ranks: one with taxis waiting, one with none
        assertTrue(AppStart.waitFor(() -> ranks.getChildCount() == 2, 10000));

        screen.findViewById(R.id.quietButton).performClick();
        // A fixed 200 ms pause while the filter redraws the list; the always-false result is
        // ignored.
        AppStart.waitFor(() -> false, 200);
        assertEquals(1, ranks.getChildCount());
        // The remaining row's text is the rank name, then on the next line the stand text.
        assertTrue(((TextView) ranks.getChildAt(0)).getText().toString().startsWith("Circular Quay rank\n" + main.getString(R.string.taxi_stand_text)));
        TextView title = screen.findViewById(R.id.filterTitle);
        assertEquals(View.VISIBLE, title.getVisibility());
        assertEquals(main.getString(R.string.taxi_idle_text), title.getText().toString());
    }
}
