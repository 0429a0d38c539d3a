// Stand-in for the Seos-style mobile-keys SDK type of this name (no registry serves it): only the members the app calls.
package com.assaabloy.seos.access.domain;

/** One BER-TLV object of the applet's data: its tag and its value. */
public class SeosObject {
    final int tag;
    final byte[] data;

    public SeosObject(int tag, byte[] data) {
        this.tag = tag;
        this.data = data.clone();
    }
}
