package com.mellarel.security.mobileaccess;

/**
 * A connection to a reader over NFC (host card emulation).
 */
interface NfcConnection extends GenericConnection {
    enum State {
        Disconnected,
        Connecting,
        ConnectedDiscoveringFacility,
        ConnectedAwaitingFidoResult,
        DisconnectRequested,
        Disconnecting
    }

    /** Ends the connection from the phone's side. */
    void disconnect();
}
