/*
 * Starts BleScannerApi21 against Robolectric's Bluetooth shadows and checks both what it asks the
 * platform for and what it passes on. The scan configuration maps key 1 to a UuidPair whose first
 * UUID is the lock service, and the scanner turns that into a service-UUID filter; for
 * OPTIMIZE_PERFORMANCE it picks the low-latency scan mode. A scan result is then pushed through
 * the captured callback by hand. The Recorder, standing as the reader connection handle, logs the
 * address, the levelled RSSI and the raw record into seen.
 */
package app.ble.gatt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.ParcelUuid;

import com.assaabloy.mobilekeys.api.ble.BluetoothMode;
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;
import com.assaabloy.mobilekeys.api.ble.ScanMode;
import com.assaabloy.mobilekeys.api.ble.util.UuidPair;
import com.assaabloy.mobilekeys.common.tools.HexUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

/** Finding a reader over BLE (BleScannerApi21 on Robolectric's Bluetooth shadows). */
@RunWith(RobolectricTestRunner.class)
public class BleReaderScanTest {
    /**
     * The service UUID that the scan filter must carry.
     */
    private static final UUID LOCK_SERVICE = UUID.fromString("0000fd00-0000-1000-8000-00805f9b34fb");
    private static final String READER_ADDRESS = "00:11:22:33:44:55";

    private final List<String> seen = new ArrayList<>();

    @Test
    public void aReaderAdvertisingTheLockServiceReachesTheConnectionWithItsLevelledSignal() {
        Context context = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        ScanConfiguration configuration = new ScanConfiguration(BluetoothMode.CENTRAL,
                Map.of(1, new UuidPair(LOCK_SERVICE, UUID.randomUUID())), ScanMode.OPTIMIZE_PERFORMANCE, false, true);
        // Runnable::run runs the scanner's callbacks on the calling thread, so a result reaches
        // seen before the final assertion.
        BleScannerApi21 scanner = new BleScannerApi21(context, Runnable::run, new Recorder(), new Settings(configuration));

        // The adapter was enabled on its shadow first, so start can register a scan with the
        // shadow scanner.
        assertTrue(scanner.start());

        ShadowBluetoothLeScanner shadowScanner = shadowOf(adapter.getBluetoothLeScanner());
        // The first active scan is the one just started; its filters, settings and callback are
        // what the scanner handed the platform.
        ShadowBluetoothLeScanner.ScanParams scan = shadowScanner.getActiveScans().get(0);
        assertEquals(new ParcelUuid(LOCK_SERVICE), scan.scanFilters().get(0).getServiceUuid());
        // OPTIMIZE_PERFORMANCE in the configuration maps to the platform's low-latency mode.
        assertEquals(ScanSettings.SCAN_MODE_LOW_LATENCY, scan.scanSettings().getScanMode());

        // The recorded hex must match these bytes exactly, which shows the scanner forwards the
        // record unchanged.
        byte[] record = HexUtils.toBytes("0201060303" + "00FD");
        // Calling the shadow's captured callback directly stands for the platform reporting a
        // match: RSSI -50 dBm, timestamp 2,000,000 ns.
        scan.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES,
                new android.bluetooth.le.ScanResult(adapter.getRemoteDevice(READER_ADDRESS), ScanRecord.parseFromBytes(record), -50, 2_000_000L));

        // -50 dBm lies in the band from -52 dBm up, which adds level 7
        assertEquals(List.of(READER_ADDRESS + " -43 " + HexUtils.toHex(record)), seen);
    }

    /**
     * The connection handle the scanner reports to; only onScanResult records anything, and
     * isConnected answers false.
     */
    private final class Recorder implements ReaderConnectionHandle {
        @Override
        public void onScanResult(BleScanResult result) {
            // One string per result, so a single assertion compares address, levelled RSSI and
            // record together.
            seen.add(result.deviceAddress() + " " + result.rssi() + " " + HexUtils.toHex(result.scanRecord()));
        }

        @Override
        public boolean isConnected() {
            return false;
        }

        @Override
        public void setConnectionEnabled(boolean enabled) {
        }

        @Override
        public void scanForReaders() {
        }

        @Override
        public void onNoReaders() {
        }
    }

    /**
     * Fixed scanner settings: the configuration under test, a scan timeout of 10,000, a cleanup
     * interval of 1,000, sensitivity 3 and empty default vendor data.
     */
    private static final class Settings implements DeviceEntry {
        private final ScanConfiguration configuration;

        Settings(ScanConfiguration configuration) {
            this.configuration = configuration;
        }

        @Override
        public ScanConfiguration scanConfiguration() {
            return configuration;
        }

        @Override
        public long scanTimeout() {
            return 10_000L;
        }

        @Override
        public long scanCleanupInterval() {
            return 1_000L;
        }

        @Override
        public int rssiSensitivity() {
            return 3;
        }

        @Override
        public byte[] defaultAdvertisementVendorData() {
            return new byte[0];
        }
    }
}
