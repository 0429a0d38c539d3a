// Stand-in for the HID-Origo-style mobile keys SDK (outside code, not served by any registry): only the members the app calls.
package com.selbevia.origo.api.ble;

public class OrigoSeamlessOpeningTrigger implements OrigoOpeningTrigger {
    @Override
    public String getName() {
        return "Seamless";
    }

    /** The user walks up to the reader: no gesture. */
    @Override
    public boolean opensAt(int rssi) {
        return rssi >= -65;
    }
}
