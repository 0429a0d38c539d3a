package com.mellarel.security.mobileaccess;

import rx.Observable;

/**
 * Represents a session to the cloud.
 */
interface CloudSession extends NetworkService {

    /**
     * Obtain the entry point for the session.
     * @return the entry point
     */
    MobileCredentialSession getEntrypoint();

    /**
     * Obtain the mobile credential of the session.
     * @return the mobile credential
     */
    MobileCredential getMobileCredential();

    /**
     * Create a new session.
     */
    Observable<CloudSession> recreate();
}
