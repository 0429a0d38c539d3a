package com.mellarel.security.mobileaccess;

import rx.Observable;

/**
 * Creates cloud sessions.
 */
interface CloudSessionFactory {
	/**
	 * Creates a new session for the given mobile credential.
	 *
	 * @return a new session
	 */
	Observable<CloudSession> create(MobileCredential masterSessionCredential);

	/**
	 * Emits sessions as they are created.
	 * @return subscribe to sessions that were created.
	 */
	Observable<CloudSession> onSessionCreated();
}
