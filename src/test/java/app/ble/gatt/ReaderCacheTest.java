/*
 * Feeds scan results to FilteredReaderProvider and checks its reader list, its listener events and
 * its connected-device events. Each provider gets Settings with a scan timeout of 10,000, an
 * inline executor and a factory that hands each address a signal filter. The tests call expire by
 * hand with a chosen time. The last two tests run expire and onDeviceSeen on different threads at
 * once: one checks that a sighting waits for the cleanup, the other that a reader leaving is
 * counted off once.
 */
package app.ble.gatt;

import static org.junit.Assert.assertEquals;

import com.assaabloy.mobilekeys.api.ble.Reader;
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The readers in range, as the BLE scan's reader cache (FilteredReaderProvider) keeps them. */
public class ReaderCacheTest {
    /**
     * A minimal advertisement record; the third test uses another one for a connected reader.
     */
    private static final byte[] RECORD = {0x02, 0x01, 0x06};

    private final List<String> events = new ArrayList<>();

    @Test
    public void readersAreListedStrongestFirstWithFilteredSignalsAndDroppedOnceNotSeenWithinTheScanTimeout() {
        // This filter adds one to each RSSI, so -70 and -50 are listed as -69 and -49.
        FilteredReaderProvider readers = new FilteredReaderProvider(new Settings(), Runnable::run, new Listener(),
                new ReaderEventHandler() {}, address -> rssi -> rssi + 1);

        readers.onDeviceSeen(BleScanResult.create("AA:AA:AA:AA:AA:AA", -70, RECORD, 1_000L));
        readers.onDeviceSeen(BleScanResult.create("BB:BB:BB:BB:BB:BB", -50, RECORD, 1_000L));
        // Strongest first: BB at -49 ahead of AA at -69.
        assertEquals(List.of("BB:BB:BB:BB:BB:BB -49", "AA:AA:AA:AA:AA:AA -69"), listed(readers));

        // AA is seen again at 20,000 with -40, which the filter turns into -39.
        readers.onDeviceSeen(BleScanResult.create("AA:AA:AA:AA:AA:AA", -40, RECORD, 20_000L));
        // At 25,000, BB was last seen 24,000 earlier, beyond the 10,000 timeout, so it is dropped;
        // AA, seen 5,000 earlier, stays.
        readers.expire(25_000L);
        readers.stop();

        assertEquals(List.of("AA:AA:AA:AA:AA:AA -39"), listed(readers));
        // In order: two appearances, AA's update, then BB leaving during expire.
        assertEquals(List.of("appeared AA:AA:AA:AA:AA:AA", "appeared BB:BB:BB:BB:BB:BB",
                "updated AA:AA:AA:AA:AA:AA", "gone BB:BB:BB:BB:BB:BB"), events);
    }

    @Test
    public void aReaderSeenWhileTheCleanupDropsAnotherWaitsForTheCleanupToEnd() throws Exception {
        List<Thread> scans = new ArrayList<>();
        FilteredReaderProvider[] readers = new FilteredReaderProvider[1];
        // On each disappearance this listener starts a sighting on another thread and waits up to
        // 500 ms for it while the cleanup is still running.
        readers[0] = new FilteredReaderProvider(new Settings(), Runnable::run, new Listener() {
            @Override
            public void onReaderDisappeared(CachedDevice device) {
                super.onReaderDisappeared(device);
                Thread scan = new Thread(() -> readers[0].onDeviceSeen(BleScanResult.create("BB:BB:BB:BB:BB:BB", -50, RECORD, 30_000L)));
                scans.add(scan);
                scan.start();
                try {
                    scan.join(500);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }, new ReaderEventHandler() {}, address -> rssi -> rssi);
        // AA, seen at 1,000, is due to be dropped by expire at 25,000, which fires the listener
        // above.
        readers[0].onDeviceSeen(BleScanResult.create("AA:AA:AA:AA:AA:AA", -70, RECORD, 1_000L));

        readers[0].expire(25_000L);
        // Joining the scan thread makes BB's sighting settle before stop.
        scans.get(0).join();
        readers[0].stop();

        // BB is listed: its sighting came after the cleanup, not during it.
        assertEquals(List.of("BB:BB:BB:BB:BB:BB -50"), listed(readers[0]));
    }

    @Test
    public void aReaderThatDropsItsConnectionWhileTheCleanupRunsIsCountedOffOnce() throws Exception {
        // A record that the handler counts as a connected device, unlike RECORD.
        byte[] connected = {0x04, (byte) 0xFF, 0x00, 0x00, 0x01};
        List<String> handled = new ArrayList<>();
        Thread[] cleanup = new Thread[1];
        FilteredReaderProvider[] readers = new FilteredReaderProvider[1];
        readers[0] = new FilteredReaderProvider(new Settings(), Runnable::run, new Listener(), new ReaderEventHandler() {
            @Override
            public void onConnectedDevicesPresent() {
                handled.add("connected");
            }

            @Override
            public void onNoConnectedDevices() {
                handled.add("none");
            }
        }, address -> rssi -> {
            // Only on AA's second sighting, at -60, does the filter start a cleanup on another
            // thread while onDeviceSeen is mid-update, then wait up to 500 ms for it.
            if (rssi == -60 && cleanup[0] == null) {
                cleanup[0] = new Thread(() -> readers[0].expire(25_000L));
                cleanup[0].start();
                try {
                    cleanup[0].join(500);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
            return rssi;
        });
        // AA is seen first with the connected record and then with RECORD at 30,000, so it stops
        // counting as connected while expire runs.
        readers[0].onDeviceSeen(BleScanResult.create("AA:AA:AA:AA:AA:AA", -70, connected, 1_000L));
        readers[0].onDeviceSeen(BleScanResult.create("AA:AA:AA:AA:AA:AA", -60, RECORD, 30_000L));
        cleanup[0].join();
        // Drops whatever AA's steps reported, so the check sees only BB's effect.
        handled.clear();

        readers[0].onDeviceSeen(BleScanResult.create("BB:BB:BB:BB:BB:BB", -50, connected, 30_000L));
        readers[0].stop();
        // BB makes exactly one connected device present; the single connected event shows that
        // AA's drop was counted off once.
        assertEquals(List.of("connected"), handled);
    }

    private static List<String> listed(FilteredReaderProvider readers) {
        List<String> listed = new ArrayList<>();
        // Each reader is listed as its address plus its filtered signal strength.
        for (Reader reader : readers.devices()) listed.add(reader.address() + " " + reader.scanInfo().signalStrength());
        return listed;
    }

    private class Listener implements DeviceListener {
        @Override
        public void onReaderAppeared(CachedDevice device) {
            events.add("appeared " + device.address());
        }

        @Override
        public void onReaderUpdated(CachedDevice device) {
            events.add("updated " + device.address());
        }

        @Override
        public void onReaderDisappeared(CachedDevice device) {
            events.add("gone " + device.address());
        }
    }

    /**
     * A timeout of 10,000 sets the expiry ages above; a cleanup interval of 3,600,000 is longer
     * than any test runs, so cleanup happens when expire is called.
     */
    private static final class Settings implements DeviceEntry {
        @Override
        public ScanConfiguration scanConfiguration() {
            return new ScanConfiguration();
        }

        @Override
        public long scanTimeout() {
            return 10_000L;
        }

        @Override
        public long scanCleanupInterval() {
            return 3_600_000L;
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
