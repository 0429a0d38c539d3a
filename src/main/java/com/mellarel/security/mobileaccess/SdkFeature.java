package com.mellarel.security.mobileaccess;

/**
 * Optional SDK features that configure can enable.
 */
public enum SdkFeature {
    NOTIFICATIONS,
    SALTO,
    DIGITAL_ID
}
