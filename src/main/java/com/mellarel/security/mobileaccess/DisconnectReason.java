package com.mellarel.security.mobileaccess;

/**
 * Why a reader connection of the Bluetooth connection manager ended.
 */
abstract class DisconnectReason {
    public final BluetoothConnection connection;

    DisconnectReason(BluetoothConnection connection) {
        this.connection = connection;
    }

    /** The reader gave a result and the connection ended normally. */
    static class Ok extends DisconnectReason {
        public final AuthenticationResult authenticationResult;

        Ok(AuthenticationResult authenticationResult, BluetoothConnection connection) {
            super(connection);
            this.authenticationResult = authenticationResult;
        }
    }

    /** The connection ended with an error. */
    static class Error extends DisconnectReason {
        public final Throwable error;

        Error(Throwable error, BluetoothConnection connection) {
            super(connection);
            this.error = error;
        }
    }

    /** The connection manager was disabled. */
    static class Disabled extends DisconnectReason {
        Disabled(BluetoothConnection connection) {
            super(connection);
        }
    }
}
