/*
 * Tests the settings screen, opened through the "privilege" menu action, against a local backend.
 * The first test picks a default floor and polls the backend until it reports that floor. It then
 * ticks an interest group, saves it, waits for the toast and reopens settings to see the group
 * still ticked. The second test backs out of settings at once and checks that late backend answers
 * leave the home menu shown. The get helper reads an action's reply as text with spaces removed,
 * for substring checks.
 */
package com.dalteza.fusionapplication.feature.settings;

import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.aberdeenstandard.bcnfira.AppStart;
import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.common.MainActivity;
import com.dalteza.fusionapplication.feature.menu.FragmentMenu;
import com.dalteza.fusionapplication.utility.UiUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Settings list the building's floors and save the chosen default floor (getAppUserFloors, updateUserSetting). */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void aChosenFloorBecomesTheDefault() {
        BackendServer backend = AppStart.backend();
        MainActivity main = (MainActivity) AppStart.home();
        main.startFragmentOnAction("privilege", UiUtils.findMenuModel(main, "privilege"), null);
        SettingsFragment[] shown = new SettingsFragment[1];
        // Because of &&, the fragment is cast and stored only after it is known to be a
        // SettingsFragment, and the wait also requires its view.
        assertTrue(AppStart.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof SettingsFragment
                && (shown[0] = (SettingsFragment) main.getSupportFragmentManager().findFragmentById(R.id.content)).getView() != null, 5000));
        SettingsFragment settings = shown[0];
        Spinner floors = settings.requireView().findViewById(R.id.floorSpinner);
        // The spinner must hold six floors before index 3 can be chosen.
        assertTrue(AppStart.waitFor(() -> floors.getAdapter() != null && floors.getAdapter().getCount() == 6, 10000));
        // setSelection alone does not call the listener until a layout pass, which is why the next
        // line calls it by hand with position and id 3.
        floors.setSelection(3);
        // what the spinner reports on its next layout pass
        floors.getOnItemSelectedListener().onItemSelected(floors, null, 3, 3);
        // The reply is compared with spaces removed, so the match holds however the JSON is
        // spaced; a failed request yields "" and the poll simply tries again.
        assertTrue(AppStart.waitFor(() -> get(backend, "getAppUserFloors").contains("\"default_floor\":\"3\""), 10000));

        // an interest group saved with the button shows as subscribed when settings open again
        ViewGroup groups = settings.requireView().findViewById(R.id.groupsContainer);
        // More than two children must exist so that index 2 can be clicked.
        assertTrue(AppStart.waitFor(() -> groups.getChildCount() > 2, 10000));
        groups.getChildAt(2).performClick();   // Wellbeing: Running club, Yoga
        settings.requireView().findViewById(R.id.saveGroupsButton).performClick();
        assertTrue(AppStart.waitFor(() -> "Your interests are saved.".equals(ShadowToast.getTextOfLatestToast()), 10000));
        main.startFragmentOnAction("privilege", UiUtils.findMenuModel(main, "privilege"), null);
        // The != check makes sure a new settings instance is shown; its groups are then read from
        // the activity's views and child 2 must come back checked.
        assertTrue(AppStart.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.content) != settings
                && ((SettingsFragment) main.getSupportFragmentManager().findFragmentById(R.id.content)).getView() != null
                && ((ViewGroup) main.findViewById(R.id.groupsContainer)).getChildCount() > 2
                && ((CheckBox) ((ViewGroup) main.findViewById(R.id.groupsContainer)).getChildAt(2)).isChecked(), 10000));
    }

    /** Leaving settings before its floors, groups and ledger arrive: their late answers do not crash the app. */
    @Test
    public void leavingSettingsWhileTheyLoadKeepsHomeShown() {
        MainActivity main = (MainActivity) AppStart.home();
        main.startFragmentOnAction("privilege", UiUtils.findMenuModel(main, "privilege"), null);
        // Pending transactions are run at once so the fragment's view exists before the back
        // press.
        main.getSupportFragmentManager().executePendingTransactions();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content).getView() != null);
        // Going back while the floors, groups and ledger are still loading is the case under test.
        main.onBackPressed();
        // The condition is never true, so this just waits the full 2000 ms for late replies to
        // arrive.
        AppStart.waitFor(() -> false, 2000);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof FragmentMenu);
    }

    /** What the backend now tells the app's user (no header = the last session). */
    private static String get(BackendServer backend, String action) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(backend.url() + "api/" + action).openConnection();
            try (InputStream in = c.getInputStream()) {
                // Removing every space also removes spaces inside values, which is fine for the
                // digit check above.
                return new String(in.readAllBytes(), StandardCharsets.UTF_8).replace(" ", "");
            }
        } catch (Exception e) {
            // Any failure becomes an empty string, which the polling conditions read as not yet.
            return "";
        }
    }
}
