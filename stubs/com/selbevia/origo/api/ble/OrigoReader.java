// Stand-in for the HID-Origo-style mobile keys SDK (outside code, not served by any registry): only the members the app calls.
package com.selbevia.origo.api.ble;

import com.assaabloy.mobilekeys.api.ble.Reader;

/** A reader as the key API hands it out: the Seos-style mobile-keys reader it wraps. */
public class OrigoReader {
    private final Reader mReader;

    public OrigoReader(Reader reader) {
        mReader = reader;
    }
}
