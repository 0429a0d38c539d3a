/*
 * Stand-in for the AltBeacon library's BeaconManager (not served by a registry here). It scans with
 * the platform's BluetoothLeScanner while any region is ranged or monitored, decodes each
 * advertisement with the registered BeaconParsers, hands the beacons of every ranged region to the
 * range notifiers once per scan period, and tells the monitor notifiers when a monitored region is
 * entered (a matching beacon is seen) or left (none seen for the region exit period).
 */
package org.altbeacon.beacon;

import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class BeaconManager {
    private static BeaconManager instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BeaconParser> beaconParsers = new CopyOnWriteArrayList<>();
    private final Set<BeaconConsumer> consumers = new LinkedHashSet<>();
    private final List<RangeNotifier> rangeNotifiers = new CopyOnWriteArrayList<>();
    private final List<MonitorNotifier> monitorNotifiers = new CopyOnWriteArrayList<>();
    private final Set<Region> rangedRegions = new LinkedHashSet<>();
    private final Map<Region, Long> monitoredRegions = new HashMap<>(); // region -> last seen (0 = outside)
    private final Map<String, Beacon> cycleBeacons = new HashMap<>();
    private long foregroundScanPeriod = 1100L;
    /**
     * Stored but never read in this stub: every cycle lasts the foreground scan period, unlike the
     * library, which switches to the background periods in background mode.
     */
    private long backgroundScanPeriod = 10000L;
    private long backgroundBetweenScanPeriod = 300000L;
    private static long regionExitPeriod = 10000L;
    private boolean scanning;
    private final Runnable cycle = this::finishCycle;

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            byte[] bytes = result.getScanRecord() == null ? null : result.getScanRecord().getBytes();
            String address = result.getDevice() == null ? null : result.getDevice().getAddress();
            onAdvertisement(bytes, result.getRssi(), address);
        }
    };

    private BeaconManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized BeaconManager getInstanceForApplication(Context context) {
        if (instance == null) instance = new BeaconManager(context);
        return instance;
    }

    public List<BeaconParser> getBeaconParsers() {
        return beaconParsers;
    }

    public void setForegroundScanPeriod(long millis) {
        foregroundScanPeriod = millis;
    }

    public void setBackgroundScanPeriod(long millis) {
        backgroundScanPeriod = millis;
    }

    public void setBackgroundBetweenScanPeriod(long millis) {
        backgroundBetweenScanPeriod = millis;
    }

    public static void setRegionExitPeriod(long millis) {
        regionExitPeriod = millis;
    }

    /** Applies the periods set above to a scan already running. */
    public void updateScanPeriods() {
        // Unlike the library, which passes the periods on to its scanning service, this stub only
        // reschedules the pending cycle with the foreground period.
        if (scanning) {
            handler.removeCallbacks(cycle);
            handler.postDelayed(cycle, foregroundScanPeriod);
        }
    }

    /** Shows the notification a foreground scanning service would hold while scanning runs. */
    public void enableForegroundServiceScanning(Notification notification, int notificationId) {
        // The stub posts the notification at once and does not check for bound consumers. The
        // library keeps it for its foreground scanning service and throws IllegalStateException if
        // called after a consumer is bound.
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) manager.notify(notificationId, notification);
    }

    /**
     * True when Bluetooth is on; throws a RuntimeException when the device has no Bluetooth LE.
     */
    public boolean checkAvailability() {
        BluetoothAdapter adapter = adapter();
        if (adapter == null || !context.getPackageManager().hasSystemFeature("android.hardware.bluetooth_le")) {
            // A plain RuntimeException here, where the library throws its
            // BleNotAvailableException.
            throw new RuntimeException("Bluetooth LE not supported by this device");
        }
        return adapter.isEnabled();
    }

    public void bind(BeaconConsumer consumer) {
        synchronized (consumers) {
            if (!consumers.add(consumer)) return;
        }
        // No service is bound: consumer.bindService is never called, and onBeaconServiceConnect is
        // posted to the main looper at once. The library calls it only after its scanning service
        // connects.
        handler.post(consumer::onBeaconServiceConnect);
    }

    public void unbind(BeaconConsumer consumer) {
        synchronized (consumers) {
            consumers.remove(consumer);
            if (!consumers.isEmpty()) return;
        }
        synchronized (this) {
            rangedRegions.clear();
        }
        updateScanning();
    }

    public boolean isBound(BeaconConsumer consumer) {
        synchronized (consumers) {
            return consumers.contains(consumer);
        }
    }

    public void addRangeNotifier(RangeNotifier notifier) {
        if (!rangeNotifiers.contains(notifier)) rangeNotifiers.add(notifier);
    }

    public void removeRangeNotifier(RangeNotifier notifier) {
        rangeNotifiers.remove(notifier);
    }

    public void addMonitorNotifier(MonitorNotifier notifier) {
        if (!monitorNotifiers.contains(notifier)) monitorNotifiers.add(notifier);
    }

    public void removeMonitorNotifier(MonitorNotifier notifier) {
        monitorNotifiers.remove(notifier);
    }

    public void startRangingBeaconsInRegion(Region region) {
        synchronized (this) {
            rangedRegions.add(region);
        }
        updateScanning();
    }

    public void stopRangingBeaconsInRegion(Region region) {
        synchronized (this) {
            rangedRegions.remove(region);
        }
        updateScanning();
    }

    public void startMonitoring(Region region) {
        synchronized (this) {
            if (!monitoredRegions.containsKey(region)) monitoredRegions.put(region, 0L);
        }
        updateScanning();
    }

    public void stopMonitoring(Region region) {
        synchronized (this) {
            monitoredRegions.remove(region);
        }
        updateScanning();
    }

    public synchronized Collection<Region> getRangedRegions() {
        return new ArrayList<>(rangedRegions);
    }

    public synchronized Collection<Region> getMonitoredRegions() {
        return new ArrayList<>(monitoredRegions.keySet());
    }

    /** Feeds one raw advertisement in, as the scanner does for each scan result. */
    public void onAdvertisement(byte[] scanRecord, int rssi, String address) {
        long now = System.currentTimeMillis();
        for (BeaconParser parser : beaconParsers) {
            Beacon beacon = parser.fromScanData(scanRecord, rssi, address, now);
            if (beacon == null) continue;
            List<Region> entered = new ArrayList<>();
            synchronized (this) {
                cycleBeacons.put(beacon.getIdentifiers().toString(), beacon);
                for (Map.Entry<Region, Long> entry : monitoredRegions.entrySet()) {
                    if (!entry.getKey().matchesBeacon(beacon)) continue;
                    if (entry.getValue() == 0L) entered.add(entry.getKey());
                    entry.setValue(now);
                }
            }
            for (Region region : entered) {
                handler.post(() -> {
                    for (MonitorNotifier notifier : monitorNotifiers) {
                        notifier.didEnterRegion(region);
                        notifier.didDetermineStateForRegion(MonitorNotifier.INSIDE, region);
                    }
                });
            }
            return;
        }
    }

    private synchronized boolean wanted() {
        return !rangedRegions.isEmpty() || !monitoredRegions.isEmpty();
    }

    private void updateScanning() {
        boolean want = wanted();
        if (want == scanning) return;
        scanning = want;
        BluetoothAdapter adapter = adapter();
        BluetoothLeScanner scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
        try {
            if (want) {
                if (scanner != null) scanner.startScan(scanCallback);
                handler.postDelayed(cycle, foregroundScanPeriod);
            } else {
                if (scanner != null) scanner.stopScan(scanCallback);
                handler.removeCallbacks(cycle);
            }
        } catch (SecurityException | IllegalStateException e) {
            // No scan permission or Bluetooth off: the cycle still runs and reports no beacons.
        }
    }

    /** Ends one scan period: ranged regions get their beacons, silent monitored regions are left. */
    private void finishCycle() {
        List<Beacon> seen;
        List<Region> ranged;
        List<Region> exited = new ArrayList<>();
        long now = System.currentTimeMillis();
        synchronized (this) {
            seen = new ArrayList<>(cycleBeacons.values());
            cycleBeacons.clear();
            ranged = new ArrayList<>(rangedRegions);
            for (Map.Entry<Region, Long> entry : monitoredRegions.entrySet()) {
                if (entry.getValue() != 0L && now - entry.getValue() > regionExitPeriod) {
                    entry.setValue(0L);
                    exited.add(entry.getKey());
                }
            }
        }
        for (Region region : ranged) {
            List<Beacon> inRegion = new ArrayList<>();
            for (Beacon beacon : seen) if (region.matchesBeacon(beacon)) inRegion.add(beacon);
            for (RangeNotifier notifier : rangeNotifiers) notifier.didRangeBeaconsInRegion(inRegion, region);
        }
        for (Region region : exited) {
            for (MonitorNotifier notifier : monitorNotifiers) {
                notifier.didExitRegion(region);
                notifier.didDetermineStateForRegion(MonitorNotifier.OUTSIDE, region);
            }
        }
        if (scanning) handler.postDelayed(cycle, foregroundScanPeriod);
    }

    private BluetoothAdapter adapter() {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        return manager == null ? null : manager.getAdapter();
    }
}
