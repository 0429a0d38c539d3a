package com.dalteza.fusionapplication.feature.concierge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import com.aberdeenstandard.bcnfira.AppStart;
import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.common.MainActivity;
import com.dalteza.fusionapplication.feature.concierge.complete.RequestCompleteFragment;
import com.dalteza.fusionapplication.feature.concierge.request.ConciergeRequestFragment;
import com.dalteza.fusionapplication.feature.ordering.FoodOrderingJobTest;
import com.dalteza.fusionapplication.utility.UiUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * C7: from the concierge tile, the umbrella loan's request form is sent; the backend stores the
 * request and the completion screen (with the loan's QR code) follows.
 */
@RunWith(RobolectricTestRunner.class)
public class ConciergeRequestJobTest {

    @Test
    public void anUmbrellaLoanIsRequestedAndCompleted() {
        MainActivity main = (MainActivity) AppStart.home();
        int before = AppStart.backend().state().serviceRequests.size();
        main.startFragmentOnAction("concierge", UiUtils.findMenuModel(main, "concierge"), null);

        // The second service of the seed is the umbrella loan (no fields to fill in).
        tapRowForTest(main, 1);
        assertTrue(AppStart.waitFor(() -> shown(main) instanceof ConciergeRequestFragment, 5000));
        shown(main).requireView().findViewById(R.id.concierge_request_submit).performClick();

        assertTrue(AppStart.waitFor(() -> shown(main) instanceof RequestCompleteFragment, 10000));
        assertEquals(before + 1, AppStart.backend().state().serviceRequests.size());
        assertEquals("2", AppStart.backend().state().serviceRequests.get(before).get("serviceid").getAsString());
    }

    private static void tapRowForTest(MainActivity main, int position) {
        FoodOrderingJobTest.tapRow(main, R.id.rvConcierge, position, R.id.btnSendRequest);
    }

    private static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content);
    }
}
