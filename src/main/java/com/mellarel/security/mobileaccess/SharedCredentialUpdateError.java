/*
 * Defines the errors from applying shared-credential updates from the cloud. Each subclass gives a
 * fixed lowercase code, and equality and hashing use that code alone.
 */
package com.mellarel.security.mobileaccess;

/**
 * Errors applying shared-credential updates from the cloud.
 */
public abstract class SharedCredentialUpdateError extends Error implements StringValueConvertible {
    SharedCredentialUpdateError(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Takes either a message, used as given, or a cause whose message it copies. A null cause
     * falls back to "AddSharedCredentialFailed".
     */
    public static class AddSharedCredentialFailed extends SharedCredentialUpdateError {
        public AddSharedCredentialFailed(String message) {
            super(message, null);
        }

        public AddSharedCredentialFailed(Throwable cause) {
            super(cause == null ? "AddSharedCredentialFailed" : cause.getMessage(), cause);
        }

        @Override
        public String stringValue() {
            return "addSharedCredentialFailed";
        }
    }

    public static class DeleteSharedCredentialFailed extends SharedCredentialUpdateError {
        /**
         * Accepts only a cause; a null cause gives the message "DeleteSharedCredentialFailed".
         */
        public DeleteSharedCredentialFailed(Throwable cause) {
            super(cause == null ? "DeleteSharedCredentialFailed" : cause.getMessage(), cause);
        }

        @Override
        public String stringValue() {
            return "deleteSharedCredentialFailed";
        }
    }

    public static class Unexpected extends SharedCredentialUpdateError {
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

    @Override
    public boolean equals(Object o) {
        // Codes compare across error families: this Unexpected equals
        // RegistrationError.Unexpected, since both report "unexpected".
        return o instanceof StringValueConvertible && stringValue().equals(((StringValueConvertible) o).stringValue());
    }

    @Override
    public int hashCode() {
        return stringValue().hashCode();
    }
}
