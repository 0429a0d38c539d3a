/*
 * Defines the errors a reader connection can end with, one subclass per cause, each giving a fixed
 * lowercase code through stringValue. Equality and hashing go by that code alone. To cross a
 * Parcel, the whole error is written as a Serializable.
 */
package com.mellarel.security.mobileaccess;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Why a connection to a reader failed or ended without access.
 */
public abstract class ReaderConnectionError extends Error implements StringValueConvertible, Parcelable {
    /**
     * Package-private, so every kind of error must be a subclass in this package; the message and
     * cause pass straight to the superclass.
     */
    ReaderConnectionError(String message, Throwable cause) {
        super(message, cause);
    }

    public static class BluetoothDisabled extends ReaderConnectionError {
        public BluetoothDisabled() {
            super("BluetoothDisabled", null);
        }

        @Override
        public String stringValue() {
            return "bluetoothDisabled";
        }
    }

    public static class Forbidden extends ReaderConnectionError {
        public Forbidden() {
            super("Forbidden", null);
        }

        @Override
        public String stringValue() {
            return "forbidden";
        }
    }

    public static class InvalidatedCredential extends ReaderConnectionError {
        public InvalidatedCredential() {
            super("InvalidatedCredential", null);
        }

        @Override
        public String stringValue() {
            return "invalidatedCredential";
        }
    }

    public static class ReaderUnavailable extends ReaderConnectionError {
        /**
         * This is the only kind that carries data. The reader id also goes into the message, e.g.
         * "Reader unavailable: r1", but equality ignores it.
         */
        private final String mReaderId;

        public ReaderUnavailable(String readerId) {
            super("Reader unavailable: " + readerId, null);
            mReaderId = readerId;
        }

        public String getReaderId() {
            return mReaderId;
        }

        @Override
        public String stringValue() {
            return "readerUnavailable";
        }
    }

    public static class RemoteClose extends ReaderConnectionError {
        public RemoteClose() {
            super("RemoteClose", null);
        }

        @Override
        public String stringValue() {
            return "remoteClose";
        }
    }

    public static class SecondFactorRequired extends ReaderConnectionError {
        public SecondFactorRequired() {
            super("SecondFactorRequired", null);
        }

        @Override
        public String stringValue() {
            return "secondFactorRequired";
        }
    }

    public static class TransactionInProgress extends ReaderConnectionError {
        public TransactionInProgress() {
            super("TransactionInProgress", null);
        }

        @Override
        public String stringValue() {
            return "transactionInProgress";
        }
    }

    public static class Unexpected extends ReaderConnectionError {
        public Unexpected(String message) {
            super(message, null);
        }

        public Unexpected(Throwable cause) {
            // A null cause gives the message "Unexpected"; otherwise the message is the cause's
            // own, which may itself be null.
            super(cause == null ? "Unexpected" : cause.getMessage(), cause);
        }

        @Override
        public String stringValue() {
            return "unexpected";
        }
    }

    public static class UnlockRequired extends ReaderConnectionError {
        public UnlockRequired() {
            super("UnlockRequired", null);
        }

        @Override
        public String stringValue() {
            return "unlockRequired";
        }
    }

    public static class UserCancelled extends ReaderConnectionError {
        public UserCancelled() {
            super("UserCancelled", null);
        }

        @Override
        public String stringValue() {
            return "userCancelled";
        }
    }

    @Override
    public int describeContents() {
        // Returns 0, meaning no special objects such as file descriptors are written.
        return 0;
    }

    /** Broadcast with a reader's connection state; written whole, as a serializable error. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this);
    }

    /**
     * Reads the error back with readSerializable and casts it, so the parcel must hold what
     * writeToParcel wrote, or the cast fails.
     */
    public static final Creator<ReaderConnectionError> CREATOR = new Creator<ReaderConnectionError>() {
        @Override
        public ReaderConnectionError createFromParcel(Parcel source) {
            return (ReaderConnectionError) source.readSerializable();
        }

        @Override
        public ReaderConnectionError[] newArray(int size) {
            return new ReaderConnectionError[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        // Compares codes, not classes: any StringValueConvertible with the same stringValue is
        // equal. So this Unexpected equals RegistrationError.Unexpected, since both report
        // "unexpected", and two ReaderUnavailable errors for different readers are equal.
        return o instanceof StringValueConvertible && stringValue().equals(((StringValueConvertible) o).stringValue());
    }

    @Override
    public int hashCode() {
        // Hashes the code, so errors that are equal under equals share a hash even when their
        // messages differ.
        return stringValue().hashCode();
    }
}
