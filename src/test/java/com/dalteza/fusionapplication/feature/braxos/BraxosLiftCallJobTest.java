/*
 * Drives the lift-calling feature end to end under Robolectric against a BraxosServer, reached
 * through the braxos.serverUrl system property. The first test seeds the server with an extra user
 * and walks the details, PIN and elevator fragments by clicking their views. It feeds beacon
 * advertisements to BeaconManager until a destination floor can be chosen, then checks the call
 * the server records and the confirmation dialog. The second test points at an unreachable address
 * with saved tokens, waits for the modal dialog, recreates the activity and expects the check-user
 * screen. The local waitFor advances the main looper's clock on each poll, and shown waits for a
 * given fragment in the content container.
 */
package com.dalteza.fusionapplication.feature.braxos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import braxosserver.BraxosServer;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.aberdeenstandard.bcnfira.AppStart;
import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.common.CbreModalDialog;
import com.dalteza.fusionapplication.common.MainActivity;
import com.dalteza.fusionapplication.common.base.AppPreferences;
import com.dalteza.fusionapplication.common.SelectionDialogFragment;

import org.altbeacon.beacon.BeaconManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ui.adapter.ItemAdapter;

/**
 * From the home tile, an unregistered user confirms the details shown, enters a wrong PIN (the
 * screen says so) and then the PIN the lift system sent, is near a lift beacon, picks a floor and
 * calls a car; the lift API records the call and the app shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class BraxosLiftCallJobTest {
    /** The user AppStart.home() registers; the lift system learns them as a copy of the seed's Alex Morgan. */
    private static final String EMAIL = "jamie.rivera@northwind.example";

    @Test
    public void callsALiftToTheChosenFloor() throws Exception {
        // The seed is read relative to the working directory. Its first user is deep-copied so the
        // original entry stays as it is, and the copy gets the test email.
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/braxosserver/seed.json")))).getAsJsonObject();
        JsonObject user = seed.getAsJsonArray("users").get(0).getAsJsonObject().deepCopy();
        user.addProperty("email", EMAIL);
        seed.getAsJsonArray("users").add(user);
        // Written to a temporary file because the server is given a path to its seed.
        Path seedFile = Files.createTempFile("braxos-seed", ".json");
        Files.write(seedFile, seed.toString().getBytes());
        BraxosServer lifts = new BraxosServer(seedFile).start();
        try {
            // Set before home() so the feature is pointed at this server.
            System.setProperty("braxos.serverUrl", lifts.url());
            Application app = RuntimeEnvironment.getApplication();
            // Both are switched on in the Robolectric shadows before the tile opens, ahead of the
            // beacon scanning later in the test.
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
            MainActivity main = (MainActivity) AppStart.home();
            AppStart.openTile(main, "Call a lift");

            // The details the lift system knows the user by, and where to mend them.
            View details = shown(main, BraxosConfirmDetailsFragment.class);
            String shownDetails = ((TextView) details.findViewById(R.id.email)).getText().toString();
            assertTrue(shownDetails, shownDetails.contains("Jamie Rivera") && shownDetails.contains(EMAIL));
            assertTrue(((TextView) details.findViewById(R.id.profileLink)).getText().toString().endsWith("My profile"));
            // Continue must be the only control listed as shown on the details screen.
            assertEquals(List.of("continueButton"), AppStart.shownControls(details));
            details.findViewById(R.id.continueButton).performClick();
            // Cancel goes back to the details, which ask for a PIN again.
            shown(main, BraxosPinFragment.class).findViewById(R.id.cancelButton).performClick();
            // After cancelling, continue has to be pressed again to reach the PIN screen.
            shown(main, BraxosConfirmDetailsFragment.class).findViewById(R.id.continueButton).performClick();

            // A wrong PIN says so; the right one goes on.
            View pin = shown(main, BraxosPinFragment.class);
            assertEquals("Enter PIN", ((TextView) pin.findViewById(R.id.titleText)).getText().toString());
            assertEquals(List.of("etPinEntry", "continueButton", "cancelButton"), AppStart.shownControls(pin));
            // The PIN the server issued for the test email. A wrong one is made by changing its
            // last digit: a final 0 becomes 1 and anything else becomes 0, so 4821 becomes 4820
            // and 4820 becomes 4821.
            String sent = lifts.state().pin(EMAIL);
            ((EditText) pin.findViewById(R.id.etPinEntry)).setText(sent.endsWith("0") ? sent.substring(0, sent.length() - 1) + "1" : sent.substring(0, sent.length() - 1) + "0");
            pin.findViewById(R.id.continueButton).performClick();
            TextView pinError = pin.findViewById(R.id.tvPinError);
            // The invalid-PIN card appears only after the server answers, so this polls.
            assertTrue(waitFor(() -> pin.findViewById(R.id.cvInvalidPIN).getVisibility() == View.VISIBLE, 5000));
            assertTrue(pinError.getText().toString(), pinError.getText().toString().startsWith("The PIN is not correct"));
            ((EditText) pin.findViewById(R.id.etPinEntry)).setText(sent);
            pin.findViewById(R.id.continueButton).performClick();

            // Harbour House, low-rise lobby beacon (major 49153, minor 2), a metre away; the high-rise
            // lobby beacon (minor 4) is heard too, some metres off.
            RecyclerView rows = shown(main, BraxosElevatorFragment.class).findViewById(R.id.elevatorList);
            // getInstanceForApplication returns the application's single manager, so
            // advertisements fed here reach the same manager the elevator screen uses.
            BeaconManager beacons = BeaconManager.getInstanceForApplication(app);
            assertTrue(waitFor(() -> {
                // Both advertisements are sent again on every poll so the beacons keep being heard
                // until the list reacts. They differ in minor, signal value and device address.
                beacons.onAdvertisement(iBeacon("c25e8ed8-5ada-47ed-8e09-6970aee05c05", 49153, 2), -59, "00:11:22:33:44:55");
                beacons.onAdvertisement(iBeacon("c25e8ed8-5ada-47ed-8e09-6970aee05c05", 49153, 4), -75, "00:11:22:33:44:66");
                // The list is measured and laid out by hand each time so its rows are bound and
                // findViewById can see the toFloorText view.
                rows.measure(0, 0);
                rows.layout(0, 0, 1080, 1920);
                View to = rows.findViewById(R.id.toFloorText);
                return to != null && to.isEnabled();
            }, 20000));

            rows.findViewById(R.id.toFloorText).performClick();
            assertTrue(waitFor(() -> picker(main) != null, 3000));
            // Read from the first BraxosElevatorItem in the adapter so the chosen floor can be
            // compared with what the server records.
            List<BraxosFloor> floors = ((ItemAdapter) rows.getAdapter()).getItems().stream()
                    .filter(item -> item instanceof BraxosElevatorItem).map(item -> (BraxosElevatorItem) item)
                    .findFirst().get().getFloors();
            // The last index in the list; with 5 floors, top is 4.
            int top = floors.size() - 1;
            // The selection is passed to the picker directly instead of tapping a row in the
            // dialog.
            picker(main).onSelection(top);
            rows.findViewById(R.id.callButton).performClick();

            // Exactly one call must be recorded.
            assertTrue(waitFor(() -> lifts.state().calls().size() == 1, 5000));
            assertEquals(floors.get(top).getFloorId(), lifts.state().calls().get(0).toFloorId);
            // The call must go to the group of the closer beacon, not the farther one.
            assertEquals("Low rise", lifts.state().calls().get(0).group);
            assertTrue(waitFor(() -> main.getSupportFragmentManager().getFragments().stream()
                    .anyMatch(f -> f instanceof BraxosElevatorCalledDialog && f.getView() != null), 5000));
            View called = main.getSupportFragmentManager().getFragments().stream()
                    .filter(f -> f instanceof BraxosElevatorCalledDialog).findFirst().get().requireView();
            // The caption shows the floor marking, while the server was checked against the floor
            // id.
            assertEquals("Your lift to floor " + floors.get(top).getFloorMarking() + " has been called.",
                    ((TextView) called.findViewById(R.id.caption)).getText().toString());
        } finally {
            lifts.stop();
        }
    }

    @Test
    public void theScreenTurnsWhileTheLiftSystemCannotBeReached() {
        System.setProperty("braxos.serverUrl", "http://127.0.0.1:9/"); // nothing listens there
        try {
            MainActivity main = (MainActivity) AppStart.home();
            // Stores tokens under the Braxos key before the tile opens, so the feature has
            // credentials to try against the unreachable address.
            new AppPreferences(main).saveSecureString("Braxos", "{\"refreshToken\":\"r1\",\"accessToken\":\"a1\"}");
            AppStart.openTile(main, "Call a lift");
            // The modal dialog is what shows while the server cannot be reached.
            assertTrue(waitFor(() -> main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof CbreModalDialog), 10000));
            // recreate goes through a configuration change: the old activity is destroyed and a
            // new MainActivity is resumed.
            main.recreate();
            assertTrue(waitFor(main::isDestroyed, 5000));
            // The resumed MainActivity is found through the lifecycle monitor because main still
            // refers to the destroyed instance.
            MainActivity turned = (MainActivity) ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED).stream()
                    .filter(a -> a instanceof MainActivity).findFirst().get();
            // The new activity must come back on the check-user screen.
            shown(turned, BraxosCheckUserFragment.class);
        } finally {
            System.clearProperty("braxos.serverUrl");
        }
    }

    /** Waits as AppStart does, with Robolectric's clock following, since the screens post with delays. */
    private static boolean waitFor(BooleanSupplier condition, long timeoutMillis) {
        return AppStart.waitFor(() -> {
            // Each poll moves the main looper's clock forward 50 ms and runs whatever falls due,
            // so delayed posts run without real waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        }, timeoutMillis);
    }

    /**
     * Returns the first SelectionDialogFragment attached to the activity, or null while none is.
     */
    private static SelectionDialogFragment picker(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof SelectionDialogFragment) return (SelectionDialogFragment) f;
        }
        return null;
    }

    /** An iBeacon advertisement: one manufacturer-specific element (Apple, 0x0215, UUID, major, minor, power -59). */
    private static byte[] iBeacon(String uuid, int major, int minor) {
        // 27 bytes: a length byte, then the 26 bytes it counts. Major and minor are written high
        // byte first, so 49153 becomes 192 then 1.
        byte[] record = new byte[27];
        record[0] = 26;
        record[1] = (byte) 0xff;
        record[2] = 0x4c;
        record[4] = 0x02;
        record[5] = 0x15;
        String hex = uuid.replace("-", "");
        for (int i = 0; i < 16; i++) {
            // Each pair of hex digits in the dash-free UUID becomes one byte, 16 in all.
            record[6 + i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        record[22] = (byte) (major >> 8);
        record[23] = (byte) major;
        record[24] = (byte) (minor >> 8);
        record[25] = (byte) minor;
        record[26] = (byte) -59;
        return record;
    }

    private static View shown(MainActivity main, Class<? extends Fragment> screen) {
        // Fails with the screen's simple name if the fragment is not in the content container
        // within five seconds, then returns that fragment's root view.
        assertTrue(screen.getSimpleName(), waitFor(() -> screen.isInstance(
                main.getSupportFragmentManager().findFragmentById(R.id.content)), 5000));
        return main.getSupportFragmentManager().findFragmentById(R.id.content).requireView();
    }
}
