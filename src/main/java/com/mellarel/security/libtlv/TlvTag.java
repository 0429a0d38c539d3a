package com.mellarel.security.libtlv;

/**
 * A tag of a TLV node: the 16-bit value written on the wire.
 */
public interface TlvTag {
    short getRawValue();
}
