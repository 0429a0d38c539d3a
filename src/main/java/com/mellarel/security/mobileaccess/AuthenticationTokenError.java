/*
 * Defines the four ways that getting a cloud authentication token can fail, each with a fixed code
 * from stringValue. Equality and hashing compare only that code, so two NetworkError values with
 * different causes are equal.
 */
package com.mellarel.security.mobileaccess;

/**
 * Why a cloud authentication token (JWT) could not be had.
 */
public abstract class AuthenticationTokenError extends Error implements StringValueConvertible {
    /**
     * Package-private, so new kinds can only be declared in this package.
     */
    AuthenticationTokenError(String message, Throwable cause) {
        super(message, cause);
    }

    public static class Cancelled extends AuthenticationTokenError {
        public Cancelled() {
            super("Cancelled", null);
        }

        @Override
        public String stringValue() {
            return "cancelled";
        }
    }

    public static class CredentialNotFound extends AuthenticationTokenError {
        public CredentialNotFound() {
            super("CredentialNotFound", null);
        }

        @Override
        public String stringValue() {
            return "credentialNotFound";
        }
    }

    public static class NetworkError extends AuthenticationTokenError {
        public NetworkError(Throwable cause) {
            // With a cause, the message is copied from that cause; with a null cause the message
            // is "NetworkError".
            super(cause == null ? "NetworkError" : cause.getMessage(), cause);
        }

        @Override
        public String stringValue() {
            return "networkError";
        }
    }

    public static class Unexpected extends AuthenticationTokenError {
        /**
         * Keeps the given text as the message, with no cause.
         */
        public Unexpected(String message) {
            super(message, null);
        }

        /**
         * Takes a cause instead of a message; a null cause gives the message "Unexpected".
         */
        public Unexpected(Throwable cause) {
            super(cause == null ? "Unexpected" : cause.getMessage(), cause);
        }

        @Override
        public String stringValue() {
            return "unexpected";
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StringValueConvertible && stringValue().equals(((StringValueConvertible) o).stringValue());
    }

    @Override
    public int hashCode() {
        return stringValue().hashCode();
    }
}
