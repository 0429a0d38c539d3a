// Stand-in for the Seos-style mobile-keys SDK type of this name (no registry serves it): only the members the app calls.
package com.assaabloy.mobilekeys.api.network;

import android.app.Activity;

/** Opens a network reader whose address an NFC tag carries, while such openings are enabled. */
public class NfcTagNetworkReaderActivity extends Activity {
    private static volatile boolean enabled;

    public static void setEnabled(boolean enabled) {
        NfcTagNetworkReaderActivity.enabled = enabled;
    }

    public static boolean isEnabled() {
        return enabled;
    }
}
