/*
 * Defines the failures of a call to the credential cloud, with one subclass per kind and a fixed
 * code from stringValue; equality and hashing use that code alone.
 */
package com.mellarel.security.mobileaccess;

/**
 * Errors of a call to the credential cloud.
 */
public abstract class CloudNetworkConnectionError extends Error implements StringValueConvertible {
    /**
     * Package-private, so no kinds can be added outside this package.
     */
    CloudNetworkConnectionError(String message, Throwable cause) {
        super(message, cause);
    }

    public static class AuthenticationCancelled extends CloudNetworkConnectionError {
        public AuthenticationCancelled() {
            super("AuthenticationCancelled", null);
        }

        @Override
        public String stringValue() {
            return "authenticationCancelled";
        }
    }

    public static class MobileCredentialNotFound extends CloudNetworkConnectionError {
        public MobileCredentialNotFound() {
            super("MobileCredentialNotFound", null);
        }

        @Override
        public String stringValue() {
            return "mobileCredentialNotFound";
        }
    }

    public static class NetworkFailure extends CloudNetworkConnectionError {
        public NetworkFailure(Throwable cause) {
            // With a cause, the message is the cause's own message, which may be null; without a
            // cause it is "NetworkFailure".
            super(cause == null ? "NetworkFailure" : cause.getMessage(), cause);
        }

        @Override
        public String stringValue() {
            return "networkFailure";
        }
    }

    public static class NotificationsUnavailable extends CloudNetworkConnectionError {
        public NotificationsUnavailable() {
            super("NotificationsUnavailable", null);
        }

        @Override
        public String stringValue() {
            return "notificationsUnavailable";
        }
    }

    public static class UnexpectedStatusCode extends CloudNetworkConnectionError {
        /**
         * The HTTP status the call got, which is also written into the message: 404 gives
         * "Unexpected HTTP status code 404".
         */
        private final int mStatusCode;

        public UnexpectedStatusCode(int statusCode) {
            super("Unexpected HTTP status code " + statusCode, null);
            mStatusCode = statusCode;
        }

        public int getStatusCode() {
            return mStatusCode;
        }

        @Override
        public String stringValue() {
            return "unexpectedStatusCode";
        }
    }

    /**
     * Ignores the status code, so UnexpectedStatusCode(404) equals UnexpectedStatusCode(500).
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof StringValueConvertible && stringValue().equals(((StringValueConvertible) o).stringValue());
    }

    /**
     * Consistent with equals: the same code gives the same hash.
     */
    @Override
    public int hashCode() {
        return stringValue().hashCode();
    }
}
