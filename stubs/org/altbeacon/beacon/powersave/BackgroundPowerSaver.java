/*
 * Stand-in for the AltBeacon library's BackgroundPowerSaver (not served by a registry here). The
 * library lengthens scan periods while the app is in the background; this stand-in keeps the
 * foreground periods, so it only records the context.
 */
package org.altbeacon.beacon.powersave;

import android.content.Context;

public class BackgroundPowerSaver {
    private final Context context;

    public BackgroundPowerSaver(Context context) {
        this.context = context.getApplicationContext();
    }
}
