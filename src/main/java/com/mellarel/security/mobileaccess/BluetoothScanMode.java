package com.mellarel.security.mobileaccess;

import android.bluetooth.le.ScanSettings;

/**
 * When the SDK scans for readers: only with the app in front, in the background while the screen is on, or always (low power or balanced); while the screen is on, and in the foreground, it scans at low latency.
 */
public enum BluetoothScanMode {
    FOREGROUND_ONLY(ScanSettings.SCAN_MODE_OPPORTUNISTIC),
    BACKGROUND_SCREEN_ON(ScanSettings.SCAN_MODE_LOW_LATENCY),
    BACKGROUND_LOW_POWER(ScanSettings.SCAN_MODE_LOW_POWER),
    BACKGROUND_BALANCED(ScanSettings.SCAN_MODE_BALANCED),
    // Not a stored choice (foreground scanning uses it), so from() keeps answering BACKGROUND_SCREEN_ON for its value.
    BACKGROUND_LOW_LATENCY(ScanSettings.SCAN_MODE_LOW_LATENCY);

    private final int mValue;

    BluetoothScanMode(int value) {
        mValue = value;
    }

    /** The mode stored under this value, or null for an unknown value. */
    public static BluetoothScanMode from(int value) {
        for (BluetoothScanMode mode : values()) {
            if (mode.mValue == value) {
                return mode;
            }
        }
        return null;
    }

    /** Scanning happens only while the app has a visible activity. */
    public boolean isForegroundMode() {
        return this == FOREGROUND_ONLY;
    }

    public boolean isBackgroundMode() {
        return this != FOREGROUND_ONLY;
    }

    /** The stored value, which is also the ScanSettings scan mode a background scan uses. */
    public int getValue() {
        return mValue;
    }
}
