// Stand-in for the Seos-style mobile-keys SDK type of this name (no registry serves it): only the members the app calls.
package com.assaabloy.seos.access.domain;

/** An object identifier (universal tag 06) as the applet stores it: its content bytes. */
public class Oid extends SeosObject {
    public static final int TAG = 0x06;

    public Oid(byte[] content) {
        super(TAG, content);
    }

    /** Its content bytes in hex. */
    public String dataAsHex() {
        return com.assaabloy.mobilekeys.common.tools.HexUtils.toHex(data);
    }
}
