// Stand-in for the Seos-style mobile-keys SDK type of this name (no registry serves it): only the members the app calls.
package com.assaabloy.seos.access.util;

public final class SeosConstants {
    // The application identifier that a reader selects to reach the Seos applet.
    private static final byte[] SEOS_APPLET_AID = {
        (byte) 0xA0, 0x00, 0x00, 0x04, 0x40, 0x00, 0x01, 0x01, 0x00, 0x01
    };

    private SeosConstants() {}

    public static byte[] getSeosAppletAid() {
        return SEOS_APPLET_AID.clone();
    }
}
