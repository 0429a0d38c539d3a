// Stand-in for the HID-Origo-style mobile keys SDK (outside code, not served by any registry): only the members the app calls.
package com.selbevia.origo.api.ble;

import android.content.Context;

public class OrigoTwistAndGoOpeningTrigger implements OrigoOpeningTrigger {
    private final Context mContext;

    public OrigoTwistAndGoOpeningTrigger(Context context) {
        mContext = context;
    }

    @Override
    public String getName() {
        return "TwistAndGo";
    }

    /** A twist of the wrist, which needs the motion sensor: no phone here reports one. */
    @Override
    public boolean opensAt(int rssi) {
        return false;
    }
}
