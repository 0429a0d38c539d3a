// Stand-in for the Seos-style mobile-keys SDK type of this name (no registry serves it): only the members the app calls.
package com.assaabloy.mobilekeys.api.ble;

/** How an attempt to open a reader ended. */
public enum OpeningStatus {
    SUCCESS,
    BUSY,
    TIMED_OUT,
    BLUETOOTH_COMMUNICATION_FAILED
}
