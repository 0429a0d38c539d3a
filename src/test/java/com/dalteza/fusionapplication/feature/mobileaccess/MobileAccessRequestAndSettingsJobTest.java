/*
 * Two tests run the mobile-access screens inside the home activity. The first shows the
 * request-access fragment with an access-type string, taps its trouble-registering button and
 * checks that the same string reaches the next fragment's error-code label. The second shows the
 * settings bottom sheet, turns its switch off, then reads the stored value back from the
 * application's data store. Three helpers support both tests: current reads the fragment in
 * R.id.content, shown waits until a given fragment class sits there with a view, and toggle lays
 * out the sheet's list so that its switch row exists.
 */
package com.dalteza.fusionapplication.feature.mobileaccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.aberdeenstandard.bcnfira.AppStart;
import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.common.MainActivity;
import com.dalteza.fusionapplication.common.base.CbreApplication;
import com.dalteza.fusionapplication.feature.mobileaccess.requestaccess.MobileAccessRequestAccessFragment;
import com.dalteza.fusionapplication.feature.mobileaccess.troubleregistering.MobileAccessTroubleRegisteringFragment;
import com.dalteza.fusionapplication.feature.mobileaccess.settings.MobileAccessScanForDoorsDataStore;
import com.dalteza.fusionapplication.feature.openpath.OpenpathSettingsBottomSheet;

import java.util.concurrent.atomic.AtomicReference;

import kotlin.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The request-access screen leads to support with the access type, and the shared
 * mobile-access settings sheet turns scanning for doors off (stored, and shown so).
 */
@RunWith(RobolectricTestRunner.class)
public class MobileAccessRequestAndSettingsJobTest {

    @Test
    public void requestAccessLeadsToSupportWithTheAccessType() {
        MainActivity main = (MainActivity) AppStart.home();
        // The string passed to newInstance is the value the test later expects to see in
        // tvErrorCode. display(main) puts the fragment into main's content container.
        MobileAccessRequestAccessFragment.Companion.newInstance("requestGallagherAccess").display(main);

        // shown waits for the fragment and its view before findViewById runs, so the click never
        // lands on a view that has not been created yet.
        shown(main, MobileAccessRequestAccessFragment.class).findViewById(R.id.troubleRegisteringButton).performClick();

        View trouble = shown(main, MobileAccessTroubleRegisteringFragment.class);
        // The access type must pass to the trouble-registering screen unchanged, including its
        // exact casing.
        assertEquals("requestGallagherAccess", ((TextView) trouble.findViewById(R.id.tvErrorCode)).getText().toString());
    }

    @Test
    public void settingsSheetTurnsScanningForDoorsOff() {
        MainActivity main = (MainActivity) AppStart.home();
        OpenpathSettingsBottomSheet sheet = OpenpathSettingsBottomSheet.Companion.create();
        // The sheet is shown with a null tag, and its view is created later, which is why the next
        // line waits on getView as well as the switch.
        sheet.show(main.getSupportFragmentManager(), null);

        // The switch must start checked, so the single click that follows can only mean turning
        // scanning off.
        assertTrue(AppStart.waitFor(() -> sheet.getView() != null && toggle(sheet) != null && toggle(sheet).isChecked(), 5000));
        toggle(sheet).performClick();

        // The choice is stored under the Openpath key of the controller's data store.
        MobileAccessScanForDoorsDataStore store = ((CbreApplication) RuntimeEnvironment.getApplication())
                .getMobileAccessManager().getScanDoorsDataStore();
        // An AtomicReference lets the callback lambda store the value it receives. It holds null
        // until the callback has run, and FALSE.equals(null) is false, so the poll keeps going
        // until false is actually stored.
        AtomicReference<Boolean> stored = new AtomicReference<>();
        assertTrue(AppStart.waitFor(() -> {
            // The read is issued again on each poll, because the callback may fire after the
            // check, or may first report the value from before the write.
            store.getValueFromDataStore("openpath", value -> {
                stored.set(value);
                return Unit.INSTANCE;
            });
            return Boolean.FALSE.equals(stored.get());
        }, 5000));
        // After the store holds false, the switch on screen must also show that it is off.
        assertFalse(toggle(sheet).isChecked());
    }

    private static CompoundButton toggle(OpenpathSettingsBottomSheet sheet) {
        RecyclerView rows = sheet.requireView().findViewById(R.id.recyclerView);
        // Measuring with 0, 0 uses the UNSPECIFIED mode, and the layout with a fixed size makes
        // the RecyclerView create its rows. Before that it has no children, so switch_view would
        // not be found.
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        return rows.findViewById(R.id.switch_view);
    }

    private static View shown(MainActivity main, Class<? extends Fragment> screen) {
        // The simple class name is the failure message, so a timeout names the screen that never
        // appeared.
        assertTrue(screen.getSimpleName(), AppStart.waitFor(() -> screen.isInstance(current(main)) && current(main).getView() != null, 5000));
        return current(main).requireView();
    }

    private static Fragment current(MainActivity main) {
        // Returns null while nothing occupies the content container.
        return main.getSupportFragmentManager().findFragmentById(R.id.content);
    }
}
