package com.mellarel.security.mobileaccess;

/**
 * Creates network services for the credential cloud, with or without a session token.
 */
interface NetworkServiceFactory {
    NetworkService create();

    NetworkService create(int requestTimeoutSeconds);

    NetworkService create(Jwt sessionKeyToken);

    NetworkService create(Jwt sessionKeyToken, int requestTimeoutSeconds);
}
