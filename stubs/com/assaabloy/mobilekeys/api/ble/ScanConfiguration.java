// Stand-in for the Seos-style mobile-keys SDK type of this name (no registry serves it): only the members the app calls.
package com.assaabloy.mobilekeys.api.ble;

import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;

import com.assaabloy.mobilekeys.api.ble.util.UuidPair;

import app.ble.gatt.BleSessionConfig;
import app.ble.gatt.ModeNotifier;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * How the phone looks for readers: its BLE roles, the lock services it looks for (lock service
 * code -> GATT service and characteristic), how hard it scans, and whether it may scan from the
 * background.
 */
public class ScanConfiguration {
    private final BluetoothMode bluetoothMode;
    private final Map<Integer, UuidPair> lockServiceCodeUuids;
    private final ScanMode scanMode;
    private final boolean allowBackgroundScanning;
    private final boolean connectingToReaderStopsScanning;
    private final BleSessionConfig readerConnectionParams = new BleSessionConfig(Collections.emptyList());
    private final OpeningTriggerMediator rootOpeningTrigger = new OpeningTriggerMediator(new BleOnlyTrigger());
    private final ModeNotifier modeNotifier = new ModeNotifier();

    public ScanConfiguration() {
        this(BluetoothMode.CENTRAL, Collections.emptyMap(), ScanMode.OPTIMIZE_POWER_CONSUMPTION, false, true);
    }

    public ScanConfiguration(BluetoothMode bluetoothMode, Map<Integer, UuidPair> lockServiceCodeUuids, ScanMode scanMode,
            boolean allowBackgroundScanning, boolean connectingToReaderStopsScanning) {
        this.bluetoothMode = bluetoothMode;
        this.lockServiceCodeUuids = Collections.unmodifiableMap(new LinkedHashMap<>(lockServiceCodeUuids));
        this.scanMode = scanMode;
        this.allowBackgroundScanning = allowBackgroundScanning;
        this.connectingToReaderStopsScanning = connectingToReaderStopsScanning;
    }

    public BluetoothMode bluetoothMode() {
        return bluetoothMode;
    }

    public Map<Integer, UuidPair> lockServiceCodeUuids() {
        return lockServiceCodeUuids;
    }

    public ScanMode scanMode() {
        return scanMode;
    }

    /** A scan filter builder of the app's own, or null for the default one. */
    public ScanFilter.Builder scanFilterBuilder() {
        return null;
    }

    /** Scan settings of the app's own, or null for those that follow the scan mode. */
    public ScanSettings scanSettings() {
        return null;
    }

    public boolean allowBackgroundScanning() {
        return allowBackgroundScanning;
    }

    public boolean connectingToReaderStopsScanning() {
        return connectingToReaderStopsScanning;
    }

    /** How the GATT sessions with readers are run (payload size, timeouts, end-of-transaction). */
    public BleSessionConfig getReaderConnectionParams() {
        return readerConnectionParams;
    }

    /** The trigger that the readers of the running scan are opened through. */
    public OpeningTriggerMediator getRootOpeningTrigger() {
        return rootOpeningTrigger;
    }

    /** The reader controller hears of changes of the Bluetooth mode while it is prepared. */
    public void addModeListener(ModeNotifier.ModeListener listener) {
        modeNotifier.addListener(listener);
    }

    public void removeModeListener(ModeNotifier.ModeListener listener) {
        modeNotifier.removeListener(listener);
    }

    public void clearModeListeners() {
        modeNotifier.clear();
    }

    /** Without an app trigger of its own, every reader is opened over BLE. */
    private static final class BleOnlyTrigger implements OpeningTrigger {
        @Override
        public ConnectionMode getConnectionMode() {
            return ConnectionMode.BLE_ONLY;
        }

        @Override
        public NetworkCondition getNetworkCondition() {
            return null;
        }

        @Override
        public boolean failedNetworkShouldFallbackToBle() {
            return false;
        }
    }
}
