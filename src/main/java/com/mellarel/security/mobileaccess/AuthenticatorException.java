package com.mellarel.security.mobileaccess;

/**
 * An authenticator (PIN, keyguard, fingerprint, silent) failed to register, authenticate or deregister.
 */
public class AuthenticatorException extends Exception {
    AuthenticatorException(String message, Throwable cause) {
        super(message, cause);
    }
}
