package com.mellarel.security.mobileaccess;

/**
 * End-to-end encryption features a site can support.
 */
public enum E2eFeature {
    E2E_ENCRYPTION
}
