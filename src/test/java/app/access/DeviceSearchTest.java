/*
 * Tests the BLE device search with Robolectric's Bluetooth shadows. The search is subscribed
 * through a TestObserver and a scan result is pushed by hand into the callback the search
 * registered. The test then checks that each result is reported while the scan is running, and
 * that advancing the main looper by the scan duration completes the stream and unregisters the
 * callback. With Bluetooth disabled, the search must fail to start.
 */
package app.access;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;

import app.access.models.AccessConfig;
import app.access.models.DeviceStatus;
import app.access.models.DeviceTypesInput;

import com.allegion.accesssdk.enums.AlDeviceType;
import com.allegion.accesssdk.enums.AlErrorCode;
import com.allegion.accesssdk.exceptions.AlException;

import io.reactivex.observers.TestObserver;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Device search over BLE. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSearchTest {
    private BluetoothAdapter adapter;

    @Before
    public void configure() {
        Context context = RuntimeEnvironment.getApplication();
        AccessSdk.configure(new AccessConfig().setApplication(RuntimeEnvironment.getApplication())
                .setSubscriptionKey(UUID.randomUUID()));
        adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    /**
     * The search is limited to BLE_Platinum devices and lasts durationMillis. test() subscribes at
     * once, which starts the scan.
     */
    private TestObserver<DeviceStatus> search(long durationMillis) {
        return new DeviceSearchAction()
                .search(new DeviceTypesRequest(new DeviceTypesInput(new AlDeviceType[] {AlDeviceType.BLE_Platinum}, durationMillis)))
                .test();
    }

    @Test
    public void reportsFoundLocksUntilTheTimedScanEnds() {
        shadowOf(adapter).setEnabled(true);
        TestObserver<DeviceStatus> found = search(5000);

        // The search must have registered a callback with the shadow scanner. The first one is
        // taken, as only one search is running.
        ScanCallback callback = shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().iterator().next();
        // The scan record is null and the RSSI is -61. The assertions below check that the address
        // and this RSSI reach the reported peripheral unchanged.
        callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(adapter.getRemoteDevice("00:11:22:33:44:55"), null, -61, 0));

        found.assertValueCount(1).assertNotComplete();
        BlePeripheral peripheral = found.values().get(0).getDevice().getPeripheral();
        assertEquals("00:11:22:33:44:55", peripheral.getDevice().getAddress());
        assertEquals(-61, peripheral.getRssi());

        // Advancing the main looper by the full 5000 ms reaches the end of the timed scan, so the
        // stop is scheduled on that looper.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        found.assertComplete();
        // An empty callback set shows that the scan was stopped when the stream completed, not
        // just that the stream ended.
        assertTrue(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty());
    }

    @Test
    public void failsWhenBluetoothIsOff() {
        shadowOf(adapter).setEnabled(false);
        TestObserver<DeviceStatus> found = search(5000);
        // The error must be an AlException with SEARCH_FAILED_TO_START. Any other error, or no
        // error, fails the test.
        found.assertError(e -> e instanceof AlException && ((AlException) e).getErrorCode() == AlErrorCode.SEARCH_FAILED_TO_START);
    }
}
