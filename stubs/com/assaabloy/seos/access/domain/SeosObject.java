// Stand-in for the Seos-style mobile-keys SDK type of this name (no registry serves it): only the members the app calls.
package com.assaabloy.seos.access.domain;

import java.io.ByteArrayOutputStream;

/** One BER-TLV object of the applet's data: its tag and its value. */
public class SeosObject {
    final int tag;
    final byte[] data;

    public SeosObject(int tag, byte[] data) {
        this.tag = tag;
        this.data = data.clone();
    }

    public SeosTag seosTag() {
        return new SeosTag(tag);
    }

    public byte[] seosData() {
        return data.clone();
    }

    /** Tag, length (short or long form) and value. */
    public byte[] tlvEncode() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] tagBytes = seosTag().encoded();
        out.write(tagBytes, 0, tagBytes.length);
        if (data.length < 0x80) {
            out.write(data.length);
        } else {
            int count = data.length > 0xFFFF ? 3 : data.length > 0xFF ? 2 : 1;
            out.write(0x80 | count);
            for (int i = count - 1; i >= 0; i--) out.write(data.length >> (8 * i));
        }
        out.write(data, 0, data.length);
        return out.toByteArray();
    }

    @Override
    public String toString() {
        return seosTag() + ":" + com.assaabloy.mobilekeys.common.tools.HexUtils.toHex(data);
    }
}
