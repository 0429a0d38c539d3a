/*
 * Types the errors that end a reader connection as unchecked Errors with fixed codes. Callers can
 * match on stringValue or on equals, which compares those codes alone.
 */
package com.mellarel.security.mobileaccess;

/**
 * Why a reader connection was closed by an error.
 */
public abstract class DisconnectError extends Error implements StringValueConvertible {
    DisconnectError(String message, Throwable cause) {
        super(message, cause);
    }

    public static class ErrorEstablishingConnection extends DisconnectError {
        public ErrorEstablishingConnection(Throwable cause) {
            // Wraps the failure seen while connecting; a null cause gives the class name as the
            // message.
            super(cause == null ? "ErrorEstablishingConnection" : cause.getMessage(), cause);
        }

        @Override
        public String stringValue() {
            return "errorEstablishingConnection";
        }
    }

    public static class RemoteClose extends DisconnectError {
        public RemoteClose() {
            // A remote close carries no cause, so the message is fixed.
            super("RemoteClose", null);
        }

        @Override
        public String stringValue() {
            return "remoteClose";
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
