package com.mellarel.security.mobileaccess;

/**
 * What a cloud authentication token is requested for.
 */
public enum MobileCredentialAuthType {
    UNSPECIFIED,
    MOBILE_CREDENTIAL
}
