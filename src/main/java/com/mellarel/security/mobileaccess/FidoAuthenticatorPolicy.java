package com.mellarel.security.mobileaccess;

/**
 * Which authenticators a FIDO registration request accepts.
 */
class FidoAuthenticatorPolicy {
    /** FIDO UAF USER_VERIFY_NONE: no user verification asked. */
    static final int USER_VERIFY_NONE = 512;

    private final Integer mUserVerification;

    FidoAuthenticatorPolicy(Integer userVerification) {
        mUserVerification = userVerification;
    }

    /** The site asks for no user verification, so the silent authenticator is enough. */
    boolean canUseSilentAuthenticator() {
        return mUserVerification == null || mUserVerification == USER_VERIFY_NONE;
    }

    /** The site asks for user verification: a PIN, fingerprint or keyguard authenticator. */
    boolean canUseTwoFactorAuthenticator() {
        return !canUseSilentAuthenticator();
    }
}
