package com.mellarel.security.mobileaccess;

/**
 * The outcome of an authentication exchange with a reader.
 */
abstract class Result {
    /** The reader sent a result. */
    static class Ok extends Result {
        public final AuthenticationResult authenticationResult;

        Ok(AuthenticationResult authenticationResult) {
            this.authenticationResult = authenticationResult;
        }
    }

    /** The exchange failed. */
    static class Fail extends Result {
        public final Throwable authenticationError;

        Fail(Throwable authenticationError) {
            this.authenticationError = authenticationError;
        }
    }
}
