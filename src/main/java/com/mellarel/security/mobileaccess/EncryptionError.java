/*
 * Types end-to-end encryption key failures as unchecked Errors, each with a fixed code from
 * stringValue. Most constructors take a cause and reuse its message, or the class name when the
 * cause is null; the message-only forms keep no cause. Equality and hashing compare codes alone
 * against any StringValueConvertible, so errors of one kind are equal whatever their message or
 * cause.
 */
package com.mellarel.security.mobileaccess;

/**
 * Errors of end-to-end encryption key handling.
 */
public abstract class EncryptionError extends Error implements StringValueConvertible {
    EncryptionError(String message, Throwable cause) {
        super(message, cause);
    }

    public static class AddKeyFailure extends EncryptionError {
        public AddKeyFailure(Throwable cause) {
            super(cause == null ? "AddKeyFailure" : cause.getMessage(), cause);
        }

        @Override
        public String stringValue() {
            return "addKeyFailure";
        }
    }

    public static class DeleteKeyFailure extends EncryptionError {
        public DeleteKeyFailure(Throwable cause) {
            super(cause == null ? "DeleteKeyFailure" : cause.getMessage(), cause);
        }

        @Override
        public String stringValue() {
            return "deleteKeyFailure";
        }
    }

    public static class DeserializationError extends EncryptionError {
        public DeserializationError(String message) {
            super(message, null);
        }

        @Override
        public String stringValue() {
            // Shares its code with DigitalIdError.DeserializationError, so the two compare equal.
            return "deserializationError";
        }
    }

    public static class GetKeyFailure extends EncryptionError {
        public GetKeyFailure(String message, Throwable cause) {
            // Precedence: the given message, else the cause's, else "GetKeyFailure"; e.g. (null,
            // an exception with message "x") gives "x".
            super(message != null ? message : cause != null ? cause.getMessage() : "GetKeyFailure", cause);
        }

        @Override
        public String stringValue() {
            return "getKeyFailure";
        }
    }

    public static class KeyCreationError extends EncryptionError {
        public KeyCreationError(String message, Throwable cause) {
            // The message is passed through unchanged, so a null message stays null even when a
            // cause is given.
            super(message, cause);
        }

        @Override
        public String stringValue() {
            return "keyCreationError";
        }
    }

    public static class SignatureVerificationError extends EncryptionError {
        public SignatureVerificationError(String message) {
            super(message, null);
        }

        public SignatureVerificationError(Throwable cause) {
            super(cause == null ? "SignatureVerificationError" : cause.getMessage(), cause);
        }

        @Override
        public String stringValue() {
            return "signatureVerificationError";
        }
    }

    public static class Unexpected extends EncryptionError {
        public Unexpected(String message) {
            super(message, null);
        }

        public Unexpected(Throwable cause) {
            super(cause == null ? "Unexpected" : cause.getMessage(), cause);
        }

        @Override
        public String stringValue() {
            // Shares "unexpected" with DigitalIdError.Unexpected, so equals treats them alike.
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
