/*
 * Checks the door QR flow on the main activity against the shared backend. The first test finds
 * the scanner tile's position in the home grid from the session's menu list and clicks it. It then
 * answers the camera request that Robolectric recorded with a scan result, and checks the granted
 * dialog, the opening the backend recorded and the return to the menu. The second test starts the
 * scanner by its action, waits for the dialog, recreates the activity and checks that exactly one
 * dialog comes back with its title.
 */
package com.dalteza.fusionapplication.feature.qrscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.aberdeenstandard.bcnfira.AppStart;
import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.common.CbreModalDialog;
import com.dalteza.fusionapplication.common.MainActivity;
import com.dalteza.fusionapplication.feature.menu.FragmentMenu;
import com.dalteza.fusionapplication.feature.menu.MenuModel;
import com.dalteza.fusionapplication.utility.UiUtils;
import com.google.zxing.client.android.Intents;

import backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** From the start: the door scanner's home tile opens the camera, and a door's QR code opens that door (openDoor). */
@RunWith(RobolectricTestRunner.class)
public class DoorQrJobTest {

    @Test
    public void aScannedDoorOpens() {
        BackendServer backend = AppStart.backend();
        // The count taken before the scan is the index the new opening takes: with 3 recorded
        // openings, the scan's opening is read at index 3.
        int openings = backend.state().doorOpenings.size();
        MainActivity main = (MainActivity) AppStart.home();
        RecyclerView grid = main.findViewById(R.id.grid_menu_list);
        assertTrue(AppStart.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0, 5000));
        // The position counts only non-hidden menu entries ahead of the scanner's, so it assumes
        // the grid lists those entries in the cache's order. With no scanner entry, it ends at the
        // number of visible entries and the next assertion can fail.
        int tile = 0;
        for (MenuModel menu : UiUtils.getSessionCache(main).getMenuList()) {
            if (menu.isHidden != 0) continue;
            if ("door_qr_scanner".equals(menu.action)) break;
            tile++;
        }
        assertTrue("no door scanner tile", tile < grid.getAdapter().getItemCount());
        // Scrolling alone creates no row. The layout pass that follows creates the view holder at
        // that position, which would otherwise be null.
        grid.scrollToPosition(tile);
        layOut(grid);
        grid.findViewHolderForAdapterPosition(tile).itemView.performClick();

        assertTrue(AppStart.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof QrScannerFragment, 5000));
        ShadowActivity.IntentForResult[] camera = new ShadowActivity.IntentForResult[1];
        assertTrue(AppStart.waitFor(() -> (camera[0] = shadowOf(main).getNextStartedActivityForResult()) != null, 5000));
        // Delivers the camera's answer as a successful result carrying the scanned text under the
        // scanner's result key.
        shadowOf(main).receiveResult(camera[0].intent, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, "DOOR-101-GYM"));

        CbreModalDialog[] dialog = new CbreModalDialog[1];
        assertTrue(AppStart.waitFor(() -> (dialog[0] = shownDialog(main)) != null && dialog[0].getView() != null, 10000));
        assertEquals("Access granted", ((TextView) dialog[0].requireView().findViewById(R.id.modal_title)).getText().toString());
        // The scanned DOOR-101-GYM must be recorded by the backend in lower case, as door-101-gym.
        assertEquals("door-101-gym", backend.state().doorOpenings.get(openings).get("door").getAsString());

        // Closing the dialog leaves the scanner for home.
        dialog[0].requireView().findViewById(R.id.modal_primary).performClick();
        assertTrue(AppStart.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof FragmentMenu, 5000));
    }

    @Test
    public void theGrantedNoticeComesBackWithItsTextWhenTheScreenTurns() {
        MainActivity main = (MainActivity) AppStart.home();
        // Starts the scanner by its action and menu model, skipping the grid.
        main.startFragmentOnAction("door_qr_scanner", UiUtils.findMenuModel(main, "door_qr_scanner"), null);
        ShadowActivity.IntentForResult[] camera = new ShadowActivity.IntentForResult[1];
        assertTrue(AppStart.waitFor(() -> (camera[0] = shadowOf(main).getNextStartedActivityForResult()) != null, 5000));
        shadowOf(main).receiveResult(camera[0].intent, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, "DOOR-101-GYM"));
        assertTrue(AppStart.waitFor(() -> shownDialog(main) != null && shownDialog(main).getView() != null, 10000));
        main.recreate();
        assertTrue(AppStart.waitFor(main::isDestroyed, 5000));
        MainActivity turned = (MainActivity) ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED).stream()
                .filter(a -> a instanceof MainActivity).findFirst().get();
        // the scanner screen shows its notice again, once, with its text
        assertTrue(AppStart.waitFor(() -> shownDialog(turned) != null && shownDialog(turned).getView() != null, 5000));
        // Always runs the full limit, which gives a duplicate dialog time to appear before the
        // fragments are counted.
        AppStart.waitFor(() -> false, 1000);
        assertEquals(1, turned.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof CbreModalDialog).count());
        assertEquals("Access granted", ((TextView) shownDialog(turned).requireView().findViewById(R.id.modal_title)).getText().toString());
    }

    /**
     * Returns the first modal dialog among the attached fragments, or null.
     */
    private static CbreModalDialog shownDialog(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof CbreModalDialog) return (CbreModalDialog) f;
        }
        return null;
    }

    /**
     * Measures at exactly 1080 by 1920 and lays the view out at that size, so a RecyclerView binds
     * the rows that fit.
     */
    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }
}
