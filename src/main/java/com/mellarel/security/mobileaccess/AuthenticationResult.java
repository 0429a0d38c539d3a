/*
 * Models a reader's answer as one of three subclasses: an access decision, a list of offered
 * reader actions, or whether an override ran. Each is made parcelable by writing the whole object
 * as a Java serializable value and reading it back through CREATOR.
 */
package com.mellarel.security.mobileaccess;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

/**
 * What a reader answered at the end of an authentication.
 */
public abstract class AuthenticationResult implements Parcelable, Serializable {
    /**
     * The fully qualified annotation is needed because, inside this class, the simple name
     * Override refers to the nested class of that name.
     */
    @java.lang.Override
    public int describeContents() {
        return 0;
    }

    /** Broadcast with a reader's connection state; written whole, as a serializable value. */
    @java.lang.Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this);
    }

    public static final Creator<AuthenticationResult> CREATOR = new Creator<AuthenticationResult>() {
        @java.lang.Override
        public AuthenticationResult createFromParcel(Parcel source) {
            // The cast fails with ClassCastException if the parcel holds a different serializable
            // type.
            return (AuthenticationResult) source.readSerializable();
        }

        @java.lang.Override
        public AuthenticationResult[] newArray(int size) {
            return new AuthenticationResult[size];
        }
    };

    /** The reader's access decision. */
    public static class AccessDecision extends AuthenticationResult {
        /**
         * Serializing the result also serializes this value, so AccessResult must be serializable
         * for writeToParcel to succeed.
         */
        public final AccessResult accessResult;

        AccessDecision(AccessResult accessResult) {
            this.accessResult = accessResult;
        }

        @java.lang.Override
        public String toString() {
            return "AccessDecision(" + accessResult + ")";
        }
    }

    /** The reader actions that a reader offers. */
    public static class Enumerate extends AuthenticationResult {
        public final boolean isSuccessful;
        /**
         * The list is stored as passed, not copied.
         */
        public final List<ReaderAction> readerActions;

        Enumerate(boolean isSuccessful, List<ReaderAction> readerActions) {
            this.isSuccessful = isSuccessful;
            this.readerActions = readerActions;
        }

        @java.lang.Override
        public String toString() {
            return "Enumerate(" + isSuccessful + ", " + readerActions + ")";
        }
    }

    /** Whether a requested reader action (override) was carried out. */
    public static class Override extends AuthenticationResult {
        public final boolean isSuccessful;

        Override(boolean isSuccessful) {
            this.isSuccessful = isSuccessful;
        }

        @java.lang.Override
        public String toString() {
            return "Override(" + isSuccessful + ")";
        }
    }
}
