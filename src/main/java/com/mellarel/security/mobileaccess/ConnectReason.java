package com.mellarel.security.mobileaccess;

/**
 * Why a reader connection was made: automatic access or a user request.
 */
public enum ConnectReason {
    AUTO,
    MANUAL
}
