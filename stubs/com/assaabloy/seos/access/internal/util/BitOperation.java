// Stand-in for the Seos-style mobile-keys SDK type of this name (no registry serves it): only the members the app calls.
package com.assaabloy.seos.access.internal.util;

public final class BitOperation {
    private BitOperation() {}

    /** Whether bit number bit (0 = least significant) of value is set. */
    public static boolean isBitSet(byte value, int bit) {
        return ((value >> bit) & 1) != 0;
    }
}
