package com.mellarel.security.mobileaccess;

/**
 * What changed about a nearby reader.
 */
public enum ReaderUpdateType {
    ATTRIBUTES_CHANGED,
    READER_UNAVAILABLE
}
