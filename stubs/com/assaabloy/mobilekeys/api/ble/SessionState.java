// Stand-in for the Seos-style mobile-keys SDK type of this name (no registry serves it): only the members the app calls.
package com.assaabloy.mobilekeys.api.ble;

/** The steps of a GATT session with a reader. */
public enum SessionState {
    CONNECTING,
    CONNECTED,
    REQUEST_CONNECTION_PRIORITY,
    DISCOVERING,
    DISCOVERED,
    REQUESTING_MTU_UPDATE,
    MTU_UPDATED,
    SUBSCRIBING,
    TRANSMIT,
    RECEIVE,
    DISCONNECTING,
    DISCONNECTED,
    CLOSED;

    /** A session in this state has ended. */
    public boolean isFinal() {
        return this == DISCONNECTED || this == CLOSED;
    }

    /** A link lost in this state was never up, so connecting again may help. */
    public boolean canReconnect() {
        return this == CONNECTING;
    }
}
