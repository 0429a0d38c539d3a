// Stand-in for the HID-Origo-style mobile keys SDK (outside code, not served by any registry): only the members the app calls.
package com.selbevia.origo.api.ble;

import android.content.Context;

public class OrigoTapOpeningTrigger implements OrigoOpeningTrigger {
    private final Context mContext;

    public OrigoTapOpeningTrigger(Context context) {
        mContext = context;
    }

    @Override
    public String getName() {
        return "Tap";
    }

    /** The phone is held to the reader. */
    @Override
    public boolean opensAt(int rssi) {
        return rssi >= -50;
    }
}
