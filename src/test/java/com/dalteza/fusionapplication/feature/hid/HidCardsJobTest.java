/*
 * Drives the mobile-key flow through the real home screen. Bluetooth, NFC and location are set
 * before the app starts, so the keys screen opens showing three warnings, and a Bluetooth state
 * broadcast then removes one. An invitation code registers the endpoint, which leads to a success
 * dialog and a single listed key. A simulated door reader is enrolled with that key's credential,
 * and its advertisement is handed to every BLE scan callback the app registered. The reader must
 * then record one granted opening.
 */
package com.dalteza.fusionapplication.feature.hid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aberdeenstandard.bcnfira.AppStart;
import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.common.MainActivity;
import com.dalteza.fusionapplication.feature.hid.cards.HidCardsFragment;
import com.dalteza.fusionapplication.feature.menu.HomeJobTest;
import com.selbevia.origo.keys.CredentialSerialNumbers;
import com.selbevia.origo.reader.DoorReader;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * From the home menu's "Mobile keys" tile, the screen warns of each radio that is off, an
 * invitation code sets the endpoint up, its key is listed, and the key service the screen starts
 * opens a door reader the phone is held to.
 */
@RunWith(RobolectricTestRunner.class)
public class HidCardsJobTest {

    @Test
    public void invitationCodeAddsAKeyThatOpensADoor() {
        // The device state below has to be in place before AppStart.home(), because the keys
        // screen reads it when it first shows.
        Application app = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // The phone has NFC, Bluetooth and location services, all off.
        adapter.disable();
        // Declaring the NFC feature makes the device report NFC hardware, so the NFC warning is
        // expected to show.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        MainActivity main = (MainActivity) AppStart.home();
        AppStart.openTile(main, "Mobile keys");
        // Fragment changes are not applied at once, so waitFor polls for up to 3000 ms until the
        // keys fragment fills the content container.
        assertTrue(AppStart.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof HidCardsFragment, 3000));
        HidCardsFragment cards = (HidCardsFragment) main.getSupportFragmentManager().findFragmentById(R.id.content);

        // Each warning says what it warns of; Bluetooth's goes once the user turns Bluetooth on.
        assertEquals("Turn on NFC to open doors.", warning(cards, R.id.cvNfcWarning));
        // The warning helper also asserts that each warning is visible, so all three must show
        // together.
        assertEquals("Turn on Bluetooth to open doors.", warning(cards, R.id.cvBleWarning));
        assertEquals("Turn on location services to find nearby doors.", warning(cards, R.id.locationServicesWarning));
        // The broadcast below is the one the platform sends when Bluetooth turns on, so any
        // receiver the screen registered sees the change.
        adapter.enable();
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        // Only the Bluetooth warning is expected to go; NFC and location stay off.
        assertTrue(AppStart.waitFor(() -> cards.requireView().findViewById(R.id.cvBleWarning).getVisibility() == View.GONE, 3000));

        // The register button opens a dialog, and getLatestDialog returns the most recently shown
        // one.
        cards.requireView().findViewById(R.id.btn_register).performClick();
        Dialog registration = ShadowDialog.getLatestDialog();
        EditText code = registration.findViewById(R.id.etInvitationCode);
        code.setText("hq7k2m9xzt4p8w3r");
        // The input field reformats what is typed: the 16 lower-case characters come back
        // upper-cased in four hyphen-separated groups of four.
        assertEquals("HQ7K-2M9X-ZT4P-8W3R", code.getText().toString());
        registration.findViewById(R.id.btn_new_registration).performClick();

        // Comparing against the registration dialog detects that a new dialog, the result, has
        // replaced it.
        assertTrue(AppStart.waitFor(() -> ShadowDialog.getLatestDialog() != registration, 3000));
        assertTrue(HomeJobTest.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Your access card is ready.") != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnShowCards).performClick();

        RecyclerView keys = cards.requireView().findViewById(R.id.rv_hid_keys);
        // Exactly one key is expected after a single registration.
        assertTrue(AppStart.waitFor(() -> keys.getAdapter().getItemCount() == 1, 3000));
        // The list's rows are only created once it is measured and laid out, and without that the
        // findViewById below would find no label.
        keys.measure(0, 0);
        keys.layout(0, 0, 1080, 1920);
        // The label ends with the last group of the invitation code, 8W3R.
        assertEquals("Mobile key 8W3R", ((TextView) keys.findViewById(R.id.cardLabel)).getText().toString());

        // The door's site enrolled the key's credential; the phone is held to the reader.
        DoorReader door = new DoorReader("00:11:22:33:44:66", "Lobby", 2).powerOn();
        // The finally block powers the reader off even when an assertion fails.
        try {
            // The first credential serial number the key library lists is enrolled, which is the
            // one just registered.
            door.enroll(CredentialSerialNumbers.listCredentialSerialNumbers().get(0));
            // The key service starts scanning on its own; the test waits until at least one BLE
            // scan callback is registered.
            assertTrue(AppStart.waitFor(() -> !shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty(), 3000));
            // parseFromBytes is a hidden platform method, so it is reached through reflection to
            // turn the reader's advertisement bytes into a ScanRecord.
            ScanRecord record = ReflectionHelpers.callStaticMethod(ScanRecord.class, "parseFromBytes",
                    ReflectionHelpers.ClassParameter.from(byte[].class, door.advertisement()));
            // The result has a signal strength of -45 dBm and a timestamp of 0.
            ScanResult heard = new ScanResult(adapter.getRemoteDevice(door.getAddress()), record, -45, 0);
            // The callbacks are iterated over a copy, so a callback that stops or restarts
            // scanning while handling the result cannot change the list in mid-loop.
            for (ScanCallback scan : new ArrayList<>(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks())) {
                scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, heard);
            }
            // A single delivered result must produce exactly one opening, granted and triggered by
            // "Tap".
            assertEquals(1, door.openings().size());
            assertTrue(door.openings().get(0).granted);
            assertEquals("Tap", door.openings().get(0).trigger);
        } finally {
            door.powerOff();
        }
    }

    /** The text of a warning the screen shows. */
    private static String warning(HidCardsFragment cards, int id) {
        // This helper fails the test if the warning is hidden, then reads the text from its
        // info_label_text child.
        View warning = cards.requireView().findViewById(id);
        assertEquals(View.VISIBLE, warning.getVisibility());
        return ((TextView) warning.findViewById(R.id.info_label_text)).getText().toString();
    }
}
