package com.mellarel.security.mobileaccess;

/**
 * The radio a reader connection uses.
 */
public enum ConnectionType {
    BLE,
    NFC
}
