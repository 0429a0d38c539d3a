package com.mellarel.security.mobileaccess;

/**
 * Problems with the optional SDK features.
 */
public enum SdkFeatureState {
    ERROR_CLOUD_CONNECTION_FAILED,
    ERROR_NOTIFICATIONS_DISABLED
}
