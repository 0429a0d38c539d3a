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
import android.content.Context;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.aberdeenstandard.bcnfira.AppStart;
import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.common.MainActivity;
import com.dalteza.fusionapplication.feature.hid.cards.HidCardsFragment;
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
 * E2: from the home menu's "mobile_access", an invitation code sets the endpoint up, its key is
 * listed, and the key service the screen starts opens a door reader the phone is held to.
 */
@RunWith(RobolectricTestRunner.class)
public class HidCardsJobTest {

    @Test
    public void invitationCodeAddsAKeyThatOpensADoor() {
        BluetoothAdapter adapter = ((BluetoothManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        adapter.enable();
        MainActivity main = (MainActivity) AppStart.home();
        main.startFragmentOnAction("mobile_access", null, null);
        assertTrue(AppStart.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof HidCardsFragment, 3000));
        HidCardsFragment cards = (HidCardsFragment) main.getSupportFragmentManager().findFragmentById(R.id.content);

        cards.requireView().findViewById(R.id.btn_register).performClick();
        Dialog registration = ShadowDialog.getLatestDialog();
        EditText code = registration.findViewById(R.id.etInvitationCode);
        code.setText("abcd1234efgh5678");
        assertEquals("ABCD-1234-EFGH-5678", code.getText().toString());
        registration.findViewById(R.id.btn_new_registration).performClick();

        assertTrue(AppStart.waitFor(() -> ShadowDialog.getLatestDialog() != registration, 3000));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnShowCards).performClick();

        RecyclerView keys = cards.requireView().findViewById(R.id.rv_hid_keys);
        assertTrue(AppStart.waitFor(() -> keys.getAdapter().getItemCount() == 1, 3000));

        // The door's site enrolled the key's credential; the phone is held to the reader.
        DoorReader door = new DoorReader("00:11:22:33:44:66", "Lobby", 2).powerOn();
        try {
            door.enroll(CredentialSerialNumbers.listCredentialSerialNumbers().get(0));
            assertTrue(AppStart.waitFor(() -> !shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty(), 3000));
            ScanRecord record = ReflectionHelpers.callStaticMethod(ScanRecord.class, "parseFromBytes",
                    ReflectionHelpers.ClassParameter.from(byte[].class, door.advertisement()));
            ScanResult heard = new ScanResult(adapter.getRemoteDevice(door.getAddress()), record, -45, 0);
            for (ScanCallback scan : new ArrayList<>(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks())) {
                scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, heard);
            }
            assertEquals(1, door.openings().size());
            assertTrue(door.openings().get(0).granted);
            assertEquals("Tap", door.openings().get(0).trigger);
        } finally {
            door.powerOff();
        }
    }
}
