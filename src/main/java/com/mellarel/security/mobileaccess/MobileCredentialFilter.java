package com.mellarel.security.mobileaccess;

/**
 * Which stored mobile credentials a query returns.
 */
public enum MobileCredentialFilter {
    ACTIVE_ONLY,
    INCLUDE_REVOKED
}
