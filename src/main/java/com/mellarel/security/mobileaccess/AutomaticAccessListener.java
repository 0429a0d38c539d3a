package com.mellarel.security.mobileaccess;

/**
 * Told about automatic (hands-free or NFC) access attempts, and when the phone must go back to
 * the NFC reader.
 */
public interface AutomaticAccessListener extends AccessListener {
    void onReturnToReaderRequired(Reader reader);

    void onReturnedToReader(Reader reader);
}
