package com.mellarel.security.mobileaccess;

/**
 * A reader with what its advertisement (or NFC configuration) says about it.
 */
public interface ReaderAttributes extends Reader {
    /** The reader asks for a second factor before it grants access. */
    boolean isSecondFactorRequired();

    ConnectionType getConnectionType();
}
