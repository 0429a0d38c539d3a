package com.mellarel.security.mobileaccess;

import java.util.List;

/**
 * The outcome of sending a push notification token to the cloud for the credentials.
 */
public abstract class SendNotificationTokenResult {
    public static class Success extends SendNotificationTokenResult {
        public final List<MobileCredential> credentials;

        Success(List<MobileCredential> credentials) {
            this.credentials = credentials;
        }
    }

    public static class Failure extends SendNotificationTokenResult {
        public final Throwable error;

        Failure(Throwable error) {
            this.error = error;
        }
    }
}
