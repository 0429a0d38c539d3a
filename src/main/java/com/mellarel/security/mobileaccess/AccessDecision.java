package com.mellarel.security.mobileaccess;

/**
 * A reader's access decision (the first byte of the decision).
 */
public enum AccessDecision {
    GRANTED(0),
    DENIED(1),
    DENIED_SECOND_FACTOR_REQUIRED(2),
    DENIED_INVALID_CREDENTIAL(3),
    DENIED_NO_ACCESS_RIGHTS(4);

    private final int mValue;

    AccessDecision(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }

    public boolean isGranted() {
        return this == GRANTED;
    }

    /** The decision for this value, or null. */
    public static AccessDecision parse(int value) {
        for (AccessDecision decision : values()) {
            if (decision.mValue == value) {
                return decision;
            }
        }
        return null;
    }
}
