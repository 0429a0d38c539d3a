/*
 * Registers a user against a local access server before each test, then exercises the presence
 * screen three ways: unlocking a nearby reader with the PIN, resetting the PIN through the
 * one-time PIN found in the backend's e-mail list, and changing settings that the server then
 * stores. setUp starts the server, points the SDK at its URL and grants Bluetooth and location;
 * tearDown destroys any BLE service a test started, clears the SDK's setup flag and stops the
 * server. The helpers wait for the fragment in R.id.content, or a dialog by tag, before touching
 * its views.
 */
package com.dalteza.fusionapplication.feature.dallanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.aberdeenstandard.bcnfira.AppStart;
import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.common.MainActivity;
import com.dalteza.fusionapplication.common.base.AppPreferences;
import com.dalteza.fusionapplication.feature.dallanex.new_pin.DallanexNewPinFragment;
import com.dalteza.fusionapplication.feature.dallanex.pin_entry.DallanexOtpEntryFragment;
import com.dalteza.fusionapplication.feature.dallanex.presence.DallanexPinDialog;
import com.dalteza.fusionapplication.feature.dallanex.presence.DallanexPresenceFragment;
import com.dalteza.fusionapplication.feature.dallanex.registration.DallanexRegisterFragment;
import com.dalteza.fusionapplication.feature.dallanex.reset_pin.DallanexResetPinConfirmationDialog;
import com.dalteza.fusionapplication.feature.dallanex.settings.DallanexSettingsFragment;
import com.dalteza.fusionapplication.feature.dallanex.success_screen.DallanexSuccessFragment;
import com.dallanex.kastlesdk.DallanexManager;
import com.dallanex.kastlesdk.ble.KSBLEService;
import com.dallanex.kastlesdk.ble.KastleHost;
import com.dallanex.kastlesdk.ble.StandInDoorReader;
import com.dallanex.kastlesdk.ble.model.KSBLEServiceDataModel;
import com.dallanex.kastlesdk.config.KSConfigurationManager;
import com.dallanex.kastlesdk.services.api.KSPreferenceService;
import com.dallanex.kastlesdk.services.api.KSUpdateReadersDataService;
import com.dallanex.kastlesdk.storage.database.KSReadersDatabaseService;
import com.dallanex.kastlesdk.storage.preference.KSAppPreference;
import com.dallanex.kastlesdk.storage.preference.KSUserPreferenceUtil;
import com.google.gson.JsonObject;

import java.util.List;

import kastleserver.KastleServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * After registration, from the home tile: open a nearby reader with the user's PIN, reset the
 * PIN through the e-mailed one-time PIN, and change the access settings.
 */
@RunWith(RobolectricTestRunner.class)
public class DallanexPresenceJobTest {
    /**
     * Used both to register and to read the user back from the server state, so the settings test
     * checks the same account it created.
     */
    private static final String EMAIL = "alex.morgan@example.com";
    /**
     * The PIN set at registration; the reader test first enters a different one to see it refused.
     */
    private static final String PIN = "2468";

    private KastleServer kastle;
    private Application app;
    private BluetoothAdapter adapter;
    /**
     * Set only by the reader test, which is why tearDown checks it for null.
     */
    private ServiceController<KSBLEService> bleService;

    @Before
    public void setUp() {
        kastle = new KastleServer().start();
        // Must be set before any screen calls the SDK, so its requests reach this server.
        KSConfigurationManager.setServerBaseUrl(kastle.url());
        app = RuntimeEnvironment.getApplication();
        // The returned adapter is the one the reader's advertisement and the LE scanner shadow are
        // tied to.
        adapter = KastleHost.grantBluetoothAndLocation(app);
    }

    @After
    public void tearDown() {
        if (bleService != null) {
            bleService.destroy();
        }
        // The data model is a process-wide singleton, so its setup flag is reset to keep one
        // test's BLE setup from carrying into the next.
        KSBLEServiceDataModel.getInstance().setSetupCompleted(false);
        KSConfigurationManager.setServerBaseUrl(null);
        kastle.stop();
    }

    @Test
    public void opensANearbyReaderWithThePin() throws Exception {
        MainActivity main = registeredAtPresence();
        // Android runs the reader sync and the BLE service the app asked for; the reader is in
        // range but too far for a hands-free opening.
        KastleHost.runWork(KSUpdateReadersDataService.class, "FETCH_READERS_DATA");
        StandInDoorReader reader = new StandInDoorReader(adapter, "5C:31:3E:00:11:01", 1101,
                KSAppPreference.getServiceUUID().split(",")[0], "hp-main-7f31");
        // A signal of -84 keeps the reader in range but too weak for hands-free opening, so the
        // PIN dialog is the only way to open it.
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(reader.advertisement(-84));
        bleService = KastleHost.startRequestedBleService(app);
        KastleHost.runWork(KSReadersDatabaseService.class, "SETUP_BLE_MODEL");

        ViewGroup readers = shown(main, DallanexPresenceFragment.class).findViewById(R.id.readersList);
        // Twenty seconds are allowed because listing depends on the sync, the scan and the model
        // setup all finishing.
        assertTrue("reader listed", AppStart.waitFor(() -> readers.getChildCount() > 0, 20000));
        readers.getChildAt(0).performClick();
        // The PIN dialog lives in the presence fragment's child manager, tagged with its class
        // name.
        View dialog = dialog(shownFragment(main).getChildFragmentManager(), DallanexPinDialog.class);

        ((EditText) dialog.findViewById(R.id.pinInput)).setText("1357");
        dialog.findViewById(R.id.unlockButton).performClick();
        // A wrong PIN must show pinError and write nothing; credentialOf returning null proves no
        // credential reached the reader.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.pinError).getVisibility());
        assertNull(reader.credentialOf(70001));

        ((EditText) dialog.findViewById(R.id.pinInput)).setText(PIN);
        dialog.findViewById(R.id.unlockButton).performClick();
        // credential is used inside the lambda because it turns the checked exception of
        // credentialOf into an unchecked one.
        assertTrue("credential written", AppStart.waitFor(() -> credential(reader) != null, 20000));
        // The exact value written is compared, not just its presence.
        assertEquals("3fdd9df4d5cd551d5ecb61a2ac36da38", credential(reader));
    }

    @Test
    public void resetsThePinWithTheEmailedOneTimePin() {
        MainActivity main = registeredAtPresence();
        shown(main, DallanexPresenceFragment.class).findViewById(R.id.settingsButton).performClick();
        shown(main, DallanexSettingsFragment.class).findViewById(R.id.resetPinButton).performClick();
        View confirm = dialog(shownFragment(main).getChildFragmentManager(), DallanexResetPinConfirmationDialog.class);
        // Settings, reset PIN and confirm lead to the one-time PIN screen, opened here in its
        // reset form.
        confirm.findViewById(R.id.btnConfirm).performClick();

        View otp = shown(main, DallanexOtpEntryFragment.class);
        // The reset description, rather than the registration one, shows this screen was reached
        // from the reset flow.
        assertEquals(main.getString(R.string.dallanex_reset_pin_otp_description), ((TextView) otp.findViewById(R.id.pinVerificationDescription)).getText().toString());
        List<JsonObject> mails = AppStart.backend().state().emails;
        // The newest entry in the backend's e-mail list is taken as the one-time PIN mail, and its
        // whole body is typed as the code.
        String emailed = mails.get(mails.size() - 1).get("body").getAsString();
        ((EditText) otp.findViewById(R.id.otpInput)).setText(emailed);
        otp.findViewById(R.id.continueButton).performClick();

        View newPin = shown(main, DallanexNewPinFragment.class);
        ((EditText) newPin.findViewById(R.id.firstPinInput)).setText("9753");
        ((EditText) newPin.findViewById(R.id.secondPinInput)).setText("9753");
        newPin.findViewById(R.id.registerButton).performClick();

        // Called for its wait: the reset must end back on the presence screen.
        shown(main, DallanexPresenceFragment.class);
        // The new PIN is stored locally and the reset state marked done.
        assertEquals("9753", new AppPreferences(main).getDallanexUser().getPin());
        assertEquals(DallanexUtils.ResetPinState.RESETPIN_DONE, new AppPreferences(main).getResetPinState());
    }

    @Test
    public void savesTheAccessSettingsOnTheServer() throws Exception {
        MainActivity main = registeredAtPresence();
        // Android runs the preference download the registration scheduled.
        KastleHost.runScheduledJob(app, KSPreferenceService.class, 1004);
        // The result is not asserted; if the preferences never arrive, the sound switch check
        // below fails instead.
        AppStart.waitFor(KSUserPreferenceUtil::getSoundEnabled, 10000);
        shown(main, DallanexPresenceFragment.class).findViewById(R.id.settingsButton).performClick();
        View settings = shown(main, DallanexSettingsFragment.class);
        CompoundButton sound = settings.findViewById(R.id.soundSwitch);
        CompoundButton sunday = settings.findViewById(R.id.sundayCheck);
        assertTrue("the server's sound setting shown", sound.isChecked());
        // Saturday already checked shows the working days were loaded from the server before
        // Sunday is tapped.
        assertTrue(((CompoundButton) settings.findViewById(R.id.saturdayCheck)).isChecked());

        sound.performClick();
        sunday.performClick();

        assertTrue("sound off on the server", AppStart.waitFor(() ->
                Integer.valueOf(0).equals(kastle.state().user(EMAIL).preferences().get(1)), 10000));
        assertTrue("Sunday added to the working days", AppStart.waitFor(() ->
                Integer.valueOf(62 | 64).equals(kastle.state().user(EMAIL).preferences().get(7)), 10000));
    }

    /** Registration through the home tile, as DallanexRegistrationJobTest walks it. */
    private MainActivity registeredAtPresence() {
        MainActivity main = (MainActivity) AppStart.home();
        // DallanexUtils initialises the SDK once per process; this test's application is new.
        DallanexManager.getInstance().init(app, error -> { });
        main.startFragmentOnAction("dallanex_building_access", null, null);
        View register = shown(main, DallanexRegisterFragment.class);
        ((EditText) register.findViewById(R.id.emailEditText)).setText(EMAIL);
        register.findViewById(R.id.continueButton).performClick();
        View otp = shown(main, DallanexOtpEntryFragment.class);
        ((EditText) otp.findViewById(R.id.otpInput)).setText(kastle.state().tempPin(EMAIL));
        otp.findViewById(R.id.continueButton).performClick();
        View newPin = shown(main, DallanexNewPinFragment.class);
        ((EditText) newPin.findViewById(R.id.firstPinInput)).setText(PIN);
        ((EditText) newPin.findViewById(R.id.secondPinInput)).setText(PIN);
        newPin.findViewById(R.id.registerButton).performClick();
        // Each shown call waits for the next screen, so the steps run in the order the flow
        // presents them.
        shown(main, DallanexSuccessFragment.class).findViewById(R.id.startUsingButton).performClick();
        shown(main, DallanexPresenceFragment.class);
        // The flow must end on the presence screen; every test starts from this point.
        return main;
    }

    private static String credential(StandInDoorReader reader) {
        try {
            return reader.credentialOf(70001);
        } catch (Exception e) {
            // Rethrown unchecked so the exception can leave a lambda.
            throw new IllegalStateException(e);
        }
    }

    private static Fragment shownFragment(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    private static View shown(MainActivity main, Class<? extends Fragment> screen) {
        // Fails with the expected screen's simple name after five seconds; otherwise returns the
        // root view of the fragment now in R.id.content.
        assertTrue(screen.getSimpleName(), AppStart.waitFor(() -> screen.isInstance(shownFragment(main)), 5000));
        return shownFragment(main).requireView();
    }

    private static View dialog(FragmentManager manager, Class<? extends DialogFragment> type) {
        // Waits for both the fragment and its view, since a dialog found by tag may not have
        // created its view yet; the tag is the class's full name.
        assertTrue(type.getSimpleName(), AppStart.waitFor(() -> manager.findFragmentByTag(type.getName()) != null
                && manager.findFragmentByTag(type.getName()).getView() != null, 5000));
        return manager.findFragmentByTag(type.getName()).requireView();
    }
}
