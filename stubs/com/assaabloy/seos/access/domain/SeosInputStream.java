// Stand-in for the Seos-style mobile-keys SDK type of this name (no registry serves it): only the members the app calls.
package com.assaabloy.seos.access.domain;

import java.util.Arrays;

/** Reads the BER-TLV objects of a byte string one after the other. */
public class SeosInputStream {
    private final byte[] bytes;
    private int position;

    public SeosInputStream(byte[] bytes) {
        this.bytes = bytes.clone();
    }

    /** The next object, or null at the end of the data. */
    public SeosObject readObject() {
        if (position >= bytes.length) return null;
        int tag = next();
        if ((tag & 0x1F) == 0x1F) {
            int part;
            do {
                part = next();
                tag = (tag << 8) | part;
            } while ((part & 0x80) != 0);
        }
        int length = next();
        if ((length & 0x80) != 0) {
            int count = length & 0x7F;
            length = 0;
            for (int i = 0; i < count; i++) length = (length << 8) | next();
        }
        if (position + length > bytes.length) throw new IllegalStateException("TLV value runs past the data");
        byte[] value = Arrays.copyOfRange(bytes, position, position + length);
        position += length;
        return tag == Oid.TAG ? new Oid(value) : new SeosObject(tag, value);
    }

    private int next() {
        if (position >= bytes.length) throw new IllegalStateException("TLV object cut short");
        return bytes[position++] & 0xFF;
    }
}
