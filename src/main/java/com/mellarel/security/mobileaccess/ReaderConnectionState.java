package com.mellarel.security.mobileaccess;

/**
 * Connection states of a reader, as broadcast to listeners.
 */
public enum ReaderConnectionState {
    INITIALISING,
    CONNECTING,
    CONNECTED,
    DISCONNECTED
}
