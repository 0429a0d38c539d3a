/*
 * Defines one failure type for each step of a reader authentication, and each subclass gives a
 * fixed lower-camel-case code through stringValue. Equality and hashing use only that code, so
 * errors compare by kind whatever their message or cause. Because the types extend Error they are
 * unchecked, and a catch of Exception does not catch them.
 */
package com.mellarel.security.mobileaccess;

/**
 * Why an authentication with a reader failed.
 */
public abstract class AuthenticationException extends Error implements StringValueConvertible {
    /**
     * Package-private, so only classes in this package can add new kinds, while the public
     * subclasses can be built anywhere.
     */
    AuthenticationException(String message, Throwable cause) {
        super(message, cause);
    }

    public static class CouldNotFindUserId extends AuthenticationException {
        public CouldNotFindUserId() {
            super("CouldNotFindUserId", null);
        }

        @Override
        public String stringValue() {
            return "couldNotFindUserId";
        }
    }

    public static class ErrorAfterSendingUserId extends AuthenticationException {
        public ErrorAfterSendingUserId(Throwable cause) {
            // With a cause, the message is the cause's message, which may itself be null; without
            // a cause it is the fixed name "ErrorAfterSendingUserId".
            super(cause == null ? "ErrorAfterSendingUserId" : cause.getMessage(), cause);
        }

        @Override
        public String stringValue() {
            return "errorAfterSendingUserId";
        }
    }

    public static class ErrorWaitingForAccessDecision extends AuthenticationException {
        public ErrorWaitingForAccessDecision(Throwable cause) {
            super(cause == null ? "ErrorWaitingForAccessDecision" : cause.getMessage(), cause);
        }

        @Override
        public String stringValue() {
            return "errorWaitingForAccessDecision";
        }
    }

    public static class ErrorWaitingForDeviceUnlock extends AuthenticationException {
        public ErrorWaitingForDeviceUnlock(Throwable cause) {
            super(cause == null ? "ErrorWaitingForDeviceUnlock" : cause.getMessage(), cause);
        }

        @Override
        public String stringValue() {
            return "errorWaitingForDeviceUnlock";
        }
    }

    public static class InvalidAccessDecision extends AuthenticationException {
        /**
         * The message is kept as given, and there is no cause.
         */
        public InvalidAccessDecision(String message) {
            super(message, null);
        }

        @Override
        public String stringValue() {
            return "invalidAccessDecision";
        }
    }

    public static class InvalidFidoResponse extends AuthenticationException {
        public InvalidFidoResponse(Throwable cause) {
            super(cause == null ? "InvalidFidoResponse" : cause.getMessage(), cause);
        }

        @Override
        public String stringValue() {
            return "invalidFidoResponse";
        }
    }

    public static class InvalidResponseReceived extends AuthenticationException {
        public InvalidResponseReceived(String message) {
            super(message, null);
        }

        @Override
        public String stringValue() {
            return "invalidResponseReceived";
        }
    }

    /**
     * Any StringValueConvertible with the same code is equal, so new ErrorAfterSendingUserId(a)
     * equals new ErrorAfterSendingUserId(b) for different causes a and b.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof StringValueConvertible && stringValue().equals(((StringValueConvertible) o).stringValue());
    }

    /**
     * Hashes the code alone, which keeps hashCode consistent with equals.
     */
    @Override
    public int hashCode() {
        return stringValue().hashCode();
    }
}
