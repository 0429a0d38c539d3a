package com.mellarel.security.mobileaccess;

import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Told about automatic (hands-free or NFC) access attempts, and when the phone must go back to the NFC reader.
 */
public interface AutomaticAccessListener {
    void onAccessStarted(Reader reader);

    void onAccessCompleted(Reader reader, AccessResult result, ReaderConnectionError error);

    void onReturnToReaderRequired(Reader reader);

    void onReturnedToReader(Reader reader);
}
