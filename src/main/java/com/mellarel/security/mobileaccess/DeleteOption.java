package com.mellarel.security.mobileaccess;

/**
 * How a mobile credential is deleted: on the cloud first (DEFAULT), locally if the cloud fails (ALLOW_OFFLINE), or locally only (OFFLINE_ONLY).
 */
public enum DeleteOption {
    DEFAULT,
    ALLOW_OFFLINE,
    OFFLINE_ONLY
}
