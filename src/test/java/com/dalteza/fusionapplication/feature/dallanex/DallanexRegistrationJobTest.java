/*
 * Walks building-access registration against a local access server started and stopped inside each
 * test, checking which controls each step shows and finally that the server and the local
 * preferences both hold the new user and PIN. A second test leaves the one-time PIN screen by its
 * back button, which raises the cancel alert, then recreates the activity and finds the alert
 * again, with a view, in the new activity. shown waits for a given fragment in R.id.content; alert
 * scans every fragment the activity's manager holds.
 */
package com.dalteza.fusionapplication.feature.dallanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.view.View;
import android.widget.EditText;

import java.util.List;

import androidx.fragment.app.Fragment;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.aberdeenstandard.bcnfira.AppStart;
import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.common.MainActivity;
import com.dalteza.fusionapplication.common.base.AppPreferences;
import com.dalteza.fusionapplication.feature.dallanex.base.incomplete_alert.DallanexRegistrationCancelAlert;
import com.dalteza.fusionapplication.feature.dallanex.new_pin.DallanexNewPinFragment;
import com.dalteza.fusionapplication.feature.dallanex.pin_entry.DallanexOtpEntryFragment;
import com.dalteza.fusionapplication.feature.dallanex.presence.DallanexPresenceFragment;
import com.dalteza.fusionapplication.feature.dallanex.registration.DallanexRegisterFragment;
import com.dalteza.fusionapplication.feature.dallanex.success_screen.DallanexSuccessFragment;
import com.dallanex.kastlesdk.config.KSConfigurationManager;

import kastleserver.KastleServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Building access registration from the home menu: e-mail -> the one-time PIN the server sent ->
 * a new PIN -> success -> the presence screen, with the user registered on the Kastle-style server.
 */
@RunWith(RobolectricTestRunner.class)
public class DallanexRegistrationJobTest {
    private static final String EMAIL = "alex.morgan@example.com";

    @Test
    public void registersWithTheOneTimePinAndANewPin() {
        // Each test starts its own server and stops it in finally, so a failed assertion does not
        // leave it running.
        KastleServer kastle = new KastleServer().start();
        try {
            KSConfigurationManager.setServerBaseUrl(kastle.url());
            // Bluetooth is switched on for the full flow; the leave-alert test does not need it
            // and leaves it unset.
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
            MainActivity main = (MainActivity) AppStart.home();
            main.startFragmentOnAction("dallanex_building_access", null, null);

            View register = shown(main, DallanexRegisterFragment.class);
            // The exact list, order included, must match, so an extra or missing control fails the
            // step.
            assertEquals(List.of("emailEditText", "continueButton", "pinEntryButton"), AppStart.shownControls(register));
            ((EditText) register.findViewById(R.id.emailEditText)).setText(EMAIL);
            register.findViewById(R.id.continueButton).performClick();

            View otp = shown(main, DallanexOtpEntryFragment.class);
            assertEquals(List.of("otpInput", "continueButton"), AppStart.shownControls(otp));
            ((EditText) otp.findViewById(R.id.otpInput)).setText(kastle.state().tempPin(EMAIL));
            otp.findViewById(R.id.continueButton).performClick();

            View newPin = shown(main, DallanexNewPinFragment.class);
            ((EditText) newPin.findViewById(R.id.firstPinInput)).setText("2468");
            ((EditText) newPin.findViewById(R.id.secondPinInput)).setText("2468");
            newPin.findViewById(R.id.registerButton).performClick();

            shown(main, DallanexSuccessFragment.class).findViewById(R.id.startUsingButton).performClick();
            shown(main, DallanexPresenceFragment.class);

            // Registration must reach both the server's user record and the locally stored user.
            assertTrue(kastle.state().user(EMAIL).registered());
            assertEquals("2468", new AppPreferences(main).getDallanexUser().getPin());
        } finally {
            kastle.stop();
        }
    }

    @Test
    public void theLeaveAlertComesBackWhenTheScreenTurns() {
        KastleServer kastle = new KastleServer().start();
        try {
            KSConfigurationManager.setServerBaseUrl(kastle.url());
            MainActivity main = (MainActivity) AppStart.home();
            main.startFragmentOnAction("dallanex_building_access", null, null);
            View register = shown(main, DallanexRegisterFragment.class);
            ((EditText) register.findViewById(R.id.emailEditText)).setText(EMAIL);
            register.findViewById(R.id.continueButton).performClick();
            // Going back from the one-time PIN screen mid-registration is what raises the cancel
            // alert.
            shown(main, DallanexOtpEntryFragment.class).findViewById(R.id.toolbar_back).performClick();
            assertTrue(AppStart.waitFor(() -> alert(main) != null, 5000));

            // recreate destroys this activity and starts a new one, as a screen turn does.
            main.recreate();
            assertTrue(AppStart.waitFor(main::isDestroyed, 5000));
            // The new instance is found through the lifecycle monitor, since main still refers to
            // the destroyed one.
            MainActivity turned = (MainActivity) ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)
                    .stream().filter(a -> a instanceof MainActivity).findFirst().get();
            // Requiring a view as well checks that the restored alert is actually shown, not only
            // held by the manager.
            assertTrue(AppStart.waitFor(() -> alert(turned) != null && alert(turned).getView() != null, 5000));
        } finally {
            kastle.stop();
        }
    }

    /**
     * Returns the first cancel alert among all of the manager's fragments, or null when there is
     * none.
     */
    private static Fragment alert(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof DallanexRegistrationCancelAlert) return f;
        }
        return null;
    }

    /**
     * Fails with the expected screen's simple name after five seconds; otherwise returns the root
     * view of the content fragment.
     */
    private static View shown(MainActivity main, Class<? extends Fragment> screen) {
        assertTrue(screen.getSimpleName(), AppStart.waitFor(() -> screen.isInstance(
                main.getSupportFragmentManager().findFragmentById(R.id.content)), 5000));
        return main.getSupportFragmentManager().findFragmentById(R.id.content).requireView();
    }
}
