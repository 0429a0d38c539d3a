/*
 * Gives each Digital ID failure its own unchecked Error subclass with a fixed code from
 * stringValue. Constructors that take a cause reuse its message and fall back to the class name
 * when the cause is null. Equality and hashing go by that code alone, so two errors of one kind
 * with different causes compare equal.
 */
package com.mellarel.security.mobileaccess;

/**
 * Errors of Digital ID storage and updates.
 */
public abstract class DigitalIdError extends Error implements StringValueConvertible {
    DigitalIdError(String message, Throwable cause) {
        super(message, cause);
    }

    public static class AddIdFailed extends DigitalIdError {
        public AddIdFailed(Throwable cause) {
            // A non-null cause whose message is null leaves this error's message null.
            super(cause == null ? "AddIdFailed" : cause.getMessage(), cause);
        }

        @Override
        public String stringValue() {
            return "addIdFailed";
        }
    }

    public static class DatabaseLoadError extends DigitalIdError {
        public DatabaseLoadError(Throwable cause) {
            super(cause == null ? "DatabaseLoadError" : cause.getMessage(), cause);
        }

        @Override
        public String stringValue() {
            return "databaseLoadError";
        }
    }

    public static class DeleteIdFailed extends DigitalIdError {
        public DeleteIdFailed(Throwable cause) {
            super(cause == null ? "DeleteIdFailed" : cause.getMessage(), cause);
        }

        @Override
        public String stringValue() {
            return "deleteIdFailed";
        }
    }

    public static class DeserializationError extends DigitalIdError {
        public DeserializationError(String message) {
            super(message, null);
        }

        @Override
        public String stringValue() {
            return "deserializationError";
        }
    }

    public static class FileLoadError extends DigitalIdError {
        /**
         * FileLoadError has both forms: a plain message with no cause, or a wrapped cause.
         */
        public FileLoadError(String message) {
            super(message, null);
        }

        public FileLoadError(Throwable cause) {
            super(cause == null ? "FileLoadError" : cause.getMessage(), cause);
        }

        @Override
        public String stringValue() {
            return "fileLoadError";
        }
    }

    public static class Unexpected extends DigitalIdError {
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
        // Any StringValueConvertible with the same code matches, across classes:
        // DeserializationError here equals EncryptionError.DeserializationError, and the two
        // Unexpected classes match in the same way.
        return o instanceof StringValueConvertible && stringValue().equals(((StringValueConvertible) o).stringValue());
    }

    @Override
    public int hashCode() {
        // Hashes the code, so errors that are equal hash alike.
        return stringValue().hashCode();
    }
}
