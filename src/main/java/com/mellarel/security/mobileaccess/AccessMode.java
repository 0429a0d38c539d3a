package com.mellarel.security.mobileaccess;

/**
 * The mode of a reader access decision (the optional second byte of the decision).
 */
public enum AccessMode {
    ACCESS(0),
    ARM(1),
    DISARM(2),
    MODE1(3),
    MODE2(4);

    private final int mValue;

    AccessMode(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }

    /** The mode for this value, or null. */
    public static AccessMode parse(int value) {
        for (AccessMode mode : values()) {
            if (mode.mValue == value) {
                return mode;
            }
        }
        return null;
    }
}
