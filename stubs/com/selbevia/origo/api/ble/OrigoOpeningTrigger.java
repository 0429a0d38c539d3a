// Stand-in for the HID-Origo-style mobile keys SDK (outside code, not served by any registry): only the members the app calls.
package com.selbevia.origo.api.ble;

/** A user gesture that opens a reader in range. */
public interface OrigoOpeningTrigger {
    String getName();

    /** Whether a reader heard at this signal strength (dBm) is opened by this gesture. */
    boolean opensAt(int rssi);
}
