/*
 * Runs the app's key manager end to end under Robolectric. After the app's start-up, the manager
 * redeems an invitation code and updates its endpoint. It then lists one key whose credential
 * serial number matches the first stored serial, and once told setup is done it starts a BLE scan.
 * A simulated door reader enrolled for that serial is fed to every registered scan callback as if
 * heard at -60 dBm, and it must record one granted opening triggered as Seamless. Each
 * asynchronous step is awaited through AppStart.waitFor with a three-second limit.
 */
package app.hid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;

import com.aberdeenstandard.bcnfira.AppStart;
import com.aberdeenstandard.bcnfira.TestCbreApplication;
import com.dalteza.fusionapplication.common.base.CbreApplication;
import com.selbevia.origo.api.OrigoMobileKey;
import com.selbevia.origo.api.OrigoMobileKeysCallback;
import com.selbevia.origo.api.OrigoMobileKeysException;
import com.selbevia.origo.api.OrigoMobileKeysProgressCallback;
import com.selbevia.origo.api.OrigoProgressEvent;
import com.selbevia.origo.keys.CredentialSerialNumbers;
import com.selbevia.origo.reader.DoorReader;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app's HID-style key manager, as the app's start sets it up, redeems an invitation
 * (endpoint setup), fetches its key (endpoint update), lists it, and once told the endpoint is
 * set up has its key service scan, so that a reader the key is enrolled at opens as the user walks up.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestCbreApplication.class)
public class HidManagerSdkJobTest {

    @Test
    public void invitationKeyIsListedAndOpensItsReader() throws Exception {
        BluetoothAdapter adapter = ((BluetoothManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // Bluetooth is enabled before AppStart.home() runs, so the app's start-up already sees it
        // on.
        adapter.enable();
        AppStart.home();
        HidManager hid = ((CbreApplication) RuntimeEnvironment.getApplication()).getMobileAccessManager().getAccessService();

        List<Object> results = new ArrayList<>();
        // Each callback appends either a marker or the error code. The list's size tells when a
        // transaction ended, and its contents later show which way it went.
        hid.getMobileKeys().endpointSetup(new OrigoMobileKeysCallback() {
            @Override
            public void handleMobileKeysTransactionCompleted() {
                results.add("set up");
            }

            @Override
            public void handleMobileKeysTransactionFailed(OrigoMobileKeysException e) {
                results.add(e.getErrorCode());
            }
        }, "WXYZ-0000-1111-2222");
        // The update is issued only once the setup has produced its result.
        assertTrue(AppStart.waitFor(() -> results.size() == 1, 3000));
        hid.getMobileKeys().endpointUpdate(new OrigoMobileKeysProgressCallback() {
            @Override
            public void handleMobileKeysTransactionCompleted() {
                results.add("updated");
            }

            @Override
            public void handleMobileKeysTransactionFailed(OrigoMobileKeysException e) {
                results.add(e.getErrorCode());
            }

            @Override
            public void handleMobileKeysTransactionProgress(OrigoProgressEvent event) {
            }
        });
        assertTrue(AppStart.waitFor(() -> results.size() == 2, 3000));
        // Comparing the whole list fails the test if either step recorded an error code instead of
        // its marker.
        assertEquals(List.of("set up", "updated"), results);

        List<OrigoMobileKey> keys = hid.getMobileKeys().listMobileKeys();
        assertEquals(1, keys.size());
        List<String> serials = CredentialSerialNumbers.listCredentialSerialNumbers();
        // The listed key's metadata serial must equal the first serial in the credential store,
        // the one the reader is enrolled with below.
        assertEquals(keys.get(0).getAdditionalMetadata().getCredentialSerialNumber(), serials.get(0));

        hid.onEndpointSetUpComplete();
        // Waits for both the completion flag and a scan callback on the shadow scanner; hear()
        // needs that callback to deliver the advertisement.
        assertTrue(AppStart.waitFor(() -> hid.isEndpointSetUpComplete()
                && !shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty(), 3000));
        DoorReader lobby = new DoorReader("00:11:22:33:44:77", "Lobby", 2).powerOn();
        // powerOff runs in finally, so the reader is stopped even when an assertion fails.
        try {
            lobby.enroll(serials.get(0));
            hear(adapter, lobby, -60);

            assertEquals(1, lobby.openings().size());
            assertTrue(lobby.openings().get(0).granted);
            assertEquals("Seamless", lobby.openings().get(0).trigger);
        } finally {
            lobby.powerOff();
        }
    }

    /** The phone's BLE scan hears the reader's advertisement at this signal strength. */
    private static void hear(BluetoothAdapter adapter, DoorReader reader, int rssi) {
        // parseFromBytes is a hidden platform method, so it is reached by reflection to turn the
        // reader's raw advertisement bytes into a ScanRecord.
        ScanRecord record = ReflectionHelpers.callStaticMethod(ScanRecord.class, "parseFromBytes",
                ReflectionHelpers.ClassParameter.from(byte[].class, reader.advertisement()));
        ScanResult heard = new ScanResult(adapter.getRemoteDevice(reader.getAddress()), record, rssi, 0);
        // Iterates a copy of the registered callbacks, so a callback that starts or stops scanning
        // while handling the result can't change the list being walked. The result carries a
        // timestamp of 0.
        for (ScanCallback scan : new ArrayList<>(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks())) {
            scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, heard);
        }
    }
}
