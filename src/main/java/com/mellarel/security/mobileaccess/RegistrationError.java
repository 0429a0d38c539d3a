/*
 * Defines the ways registering a credential can fail. Each subclass gives a fixed lowercase code
 * through stringValue, and equality and hashing go by that code alone, so the message and cause
 * never affect equality.
 */
package com.mellarel.security.mobileaccess;

/**
 * Why registering a mobile credential failed.
 */
public abstract class RegistrationError extends Error implements StringValueConvertible {
    RegistrationError(String message, Throwable cause) {
        super(message, cause);
    }

    public static class InvalidResponse extends RegistrationError {
        public InvalidResponse(String message) {
            super(message, null);
        }

        @Override
        public String stringValue() {
            return "invalidResponse";
        }
    }

    public static class InvitationGone extends RegistrationError {
        public InvitationGone() {
            super("InvitationGone", null);
        }

        @Override
        public String stringValue() {
            return "invitationGone";
        }
    }

    public static class InvitationNotFound extends RegistrationError {
        public InvitationNotFound() {
            super("InvitationNotFound", null);
        }

        @Override
        public String stringValue() {
            return "invitationNotFound";
        }
    }

    public static class NetworkFailure extends RegistrationError {
        /**
         * The message is copied from the cause, or is "NetworkFailure" when the cause is null; a
         * cause with no message leaves the message null.
         */
        public NetworkFailure(Throwable cause) {
            super(cause == null ? "NetworkFailure" : cause.getMessage(), cause);
        }

        @Override
        public String stringValue() {
            return "networkFailure";
        }
    }

    /**
     * Has three constructors: with no argument the message is "Unexpected", a string is used as
     * given, and a Throwable supplies its message and becomes the cause.
     */
    public static class Unexpected extends RegistrationError {
        public Unexpected() {
            super("Unexpected", null);
        }

        public Unexpected(String message) {
            super(message, null);
        }

        public Unexpected(Throwable cause) {
            super(cause == null ? "Unexpected" : cause.getMessage(), cause);
        }

        @Override
        public String stringValue() {
            return "unexpected";
        }
    }

    public static class UserCancelledRegistration extends RegistrationError {
        public UserCancelledRegistration() {
            super("UserCancelledRegistration", null);
        }

        @Override
        public String stringValue() {
            return "userCancelledRegistration";
        }
    }

    public static class UserNotEnrolled extends RegistrationError {
        public UserNotEnrolled() {
            super("UserNotEnrolled", null);
        }

        @Override
        public String stringValue() {
            return "userNotEnrolled";
        }
    }

    @Override
    public boolean equals(Object o) {
        // Any StringValueConvertible with the same code is equal, so RegistrationError.Unexpected
        // equals ReaderConnectionError.Unexpected, because both report "unexpected".
        return o instanceof StringValueConvertible && stringValue().equals(((StringValueConvertible) o).stringValue());
    }

    @Override
    public int hashCode() {
        // The hash of the code, which keeps hashing consistent with equals.
        return stringValue().hashCode();
    }
}
