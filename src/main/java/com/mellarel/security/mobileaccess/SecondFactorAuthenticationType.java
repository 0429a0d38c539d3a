package com.mellarel.security.mobileaccess;

/**
 * How a second factor is proved to a reader: an SDK PIN, a fingerprint or the device keyguard.
 */
public enum SecondFactorAuthenticationType {
    PIN,
    FINGERPRINT,
    KEYGUARD
}
