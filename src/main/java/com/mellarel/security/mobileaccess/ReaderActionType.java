package com.mellarel.security.mobileaccess;

/**
 * The kinds of reader action (override) a reader can carry out.
 */
public enum ReaderActionType {
    REQUEST_ACCESS,
    ENUMERATE,
    ARM,
    DISARM,
    MODE1,
    MODE2,
    SCHEDULE,
    ARM_MODE1,
    ARM_MODE2,
    DISARM_MODE1,
    DISARM_MODE2,
    OUTPUT
}
