package com.mellarel.security.mobileaccess;

/**
 * The status kind of a Digital ID.
 */
public enum DigitalIdStatusType {
    VALID,
    EXPIRED,
    NOT_YET_VALID,
    SUSPENDED,
    UNKNOWN;

    /** The type named by the cloud (any case), or UNKNOWN. */
    public static DigitalIdStatusType fromString(String value) {
        if (value != null) {
            for (DigitalIdStatusType type : values()) {
                if (type.name().equalsIgnoreCase(value.replace(' ', '_'))) {
                    return type;
                }
            }
        }
        return UNKNOWN;
    }
}
