package com.mellarel.security.mobileaccess;

import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Told when an access request at a reader starts and how it ends.
 */
public interface AccessListener {
    void onAccessStarted(Reader reader);

    void onAccessCompleted(Reader reader, AccessResult result, ReaderConnectionError error);
}
