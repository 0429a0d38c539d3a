package com.mellarel.security.mobileaccess;

import java.util.List;

/**
 * What a reader answered at the end of an authentication.
 */
public abstract class AuthenticationResult {
    /** The reader's access decision. */
    public static class AccessDecision extends AuthenticationResult {
        public final AccessResult accessResult;

        AccessDecision(AccessResult accessResult) {
            this.accessResult = accessResult;
        }

        @Override
        public String toString() {
            return "AccessDecision(" + accessResult + ")";
        }
    }

    /** The reader actions that a reader offers. */
    public static class Enumerate extends AuthenticationResult {
        public final boolean isSuccessful;
        public final List<ReaderAction> readerActions;

        Enumerate(boolean isSuccessful, List<ReaderAction> readerActions) {
            this.isSuccessful = isSuccessful;
            this.readerActions = readerActions;
        }

        @Override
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
