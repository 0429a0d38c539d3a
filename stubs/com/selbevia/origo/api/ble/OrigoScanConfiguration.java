// Stand-in for the HID-Origo-style mobile keys SDK (outside code, not served by any registry): only the members the app calls.
package com.selbevia.origo.api.ble;

import java.util.Arrays;
import java.util.List;

/** Which opening gestures are on, for which lock service, and how scanning runs. */
public class OrigoScanConfiguration {
    private final List<OrigoOpeningTrigger> mOpeningTriggers;
    private final int mLockServiceCode;
    private final boolean mAllowBackgroundScanning;
    private final OrigoBluetoothMode mBluetoothMode;

    OrigoScanConfiguration(List<OrigoOpeningTrigger> openingTriggers, int lockServiceCode, boolean allowBackgroundScanning,
                           OrigoBluetoothMode bluetoothMode) {
        mOpeningTriggers = openingTriggers;
        mLockServiceCode = lockServiceCode;
        mAllowBackgroundScanning = allowBackgroundScanning;
        mBluetoothMode = bluetoothMode;
    }

    public List<OrigoOpeningTrigger> getOpeningTriggers() {
        return mOpeningTriggers;
    }

    public int getLockServiceCode() {
        return mLockServiceCode;
    }

    public boolean isAllowBackgroundScanning() {
        return mAllowBackgroundScanning;
    }

    public OrigoBluetoothMode getBluetoothMode() {
        return mBluetoothMode;
    }

    public static class Builder {
        private final List<OrigoOpeningTrigger> mOpeningTriggers;
        private final int mLockServiceCode;
        private boolean mAllowBackgroundScanning;
        private OrigoBluetoothMode mBluetoothMode = OrigoBluetoothMode.SINGLE;

        public Builder(OrigoOpeningTrigger[] openingTriggers, int lockServiceCode) {
            mOpeningTriggers = Arrays.asList(openingTriggers.clone());
            mLockServiceCode = lockServiceCode;
        }

        public Builder setAllowBackgroundScanning(boolean allow) {
            mAllowBackgroundScanning = allow;
            return this;
        }

        /** DUAL is taken only where the device can advertise while it scans. */
        public Builder setBluetoothModeIfSupported(OrigoBluetoothMode mode) {
            mBluetoothMode = mode;
            return this;
        }

        public OrigoScanConfiguration build() {
            return new OrigoScanConfiguration(mOpeningTriggers, mLockServiceCode, mAllowBackgroundScanning, mBluetoothMode);
        }
    }
}
