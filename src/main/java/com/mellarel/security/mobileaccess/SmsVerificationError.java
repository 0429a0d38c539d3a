/*
 * Four subclasses of one Error type stand for the ways an SMS code check can fail, and each
 * reports a fixed kind string through stringValue. Equality and hashing rest on that kind alone,
 * so two errors of the same kind are equal whatever their message or cause.
 */
package com.mellarel.security.mobileaccess;

/**
 * Why an SMS verification code was not accepted.
 */
public abstract class SmsVerificationError extends Error implements StringValueConvertible {
    /**
     * The constructor is package-private, so only classes in this package can subclass it.
     */
    SmsVerificationError(String message, Throwable cause) {
        super(message, cause);
    }

    public static class InvitationExpired extends SmsVerificationError {
        public InvitationExpired() {
            super("InvitationExpired", null);
        }

        @Override
        public String stringValue() {
            return "invitationExpired";
        }
    }

    public static class TooManySmsMessagesSent extends SmsVerificationError {
        public TooManySmsMessagesSent() {
            super("TooManySmsMessagesSent", null);
        }

        @Override
        public String stringValue() {
            return "tooManySmsMessagesSent";
        }
    }

    public static class Unexpected extends SmsVerificationError {
        public Unexpected(String message) {
            super(message, null);
        }

        public Unexpected(Throwable cause) {
            // A null cause gives the message "Unexpected"; otherwise the cause's own message is
            // used, and that message may itself be null.
            super(cause == null ? "Unexpected" : cause.getMessage(), cause);
        }

        @Override
        public String stringValue() {
            return "unexpected";
        }
    }

    public static class VerificationCodeIncorrect extends SmsVerificationError {
        public VerificationCodeIncorrect() {
            super("VerificationCodeIncorrect", null);
        }

        @Override
        public String stringValue() {
            return "verificationCodeIncorrect";
        }
    }

    /**
     * Any StringValueConvertible with the same kind string counts as equal: two Unexpected errors
     * with different messages are equal, and so is an object of another type whose stringValue is
     * "unexpected".
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof StringValueConvertible && stringValue().equals(((StringValueConvertible) o).stringValue());
    }

    @Override
    public int hashCode() {
        return stringValue().hashCode();
    }
}
