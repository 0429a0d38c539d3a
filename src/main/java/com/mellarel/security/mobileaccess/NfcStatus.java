package com.mellarel.security.mobileaccess;

/**
 * Whether the device has NFC and it is on.
 */
interface NfcStatus {
    boolean isNfcCapable();

    boolean isNfcCapableAndEnabled();
}
