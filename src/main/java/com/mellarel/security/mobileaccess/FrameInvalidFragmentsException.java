package com.mellarel.security.mobileaccess;

/**
 * U2F frame fragments arrived out of sequence or malformed.
 */
class FrameInvalidFragmentsException extends Exception {
    FrameInvalidFragmentsException() {
        super("Invalid U2F frame fragments");
    }
}
