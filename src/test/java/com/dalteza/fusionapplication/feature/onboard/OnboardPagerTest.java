/*
 * Shows the onboarding dialog with two pages that use the same layout, so only the page count
 * matters. The test checks that register_btn moves the pager from page 0 to page 1, and that a
 * second tap on the last page removes the dialog.
 */
package com.dalteza.fusionapplication.feature.onboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.viewpager.widget.ViewPager;

import com.aberdeenstandard.bcnfira.AppStart;
import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.common.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The onboarding pager dialog steps through its pages and closes after the last. */
@RunWith(RobolectricTestRunner.class)
public class OnboardPagerTest {

    @Test
    public void theProceedButtonPagesThroughAndCloses() {
        MainActivity main = (MainActivity) AppStart.home();
        OnboardFragment onboard = OnboardFragment.newInstance(new ArrayList<>(Arrays.asList(R.layout.layout_app_progress_bar, R.layout.layout_app_progress_bar)));
        onboard.show(main.getSupportFragmentManager(), "onboard");
        assertTrue(AppStart.waitFor(() -> onboard.getView() != null, 5000));
        ViewPager pages = onboard.requireView().findViewById(R.id.walkthrough_pager);
        assertEquals(0, pages.getCurrentItem());
        onboard.requireView().findViewById(R.id.register_btn).performClick();
        // The page change is checked at once, without waiting, so the click must move the pager
        // synchronously.
        assertEquals(1, pages.getCurrentItem());
        onboard.requireView().findViewById(R.id.register_btn).performClick();
        // isAdded turns false once the dialog fragment has been dismissed and removed.
        assertTrue(AppStart.waitFor(() -> !onboard.isAdded(), 5000));
    }
}
