package com.mellarel.security.mobileaccess;

import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Told which reader actions a reader offers.
 */
public interface ReaderActionEnumerationListener {
    void onReaderActionEnumerationCompleted(Reader reader, List<ReaderAction> actions, ReaderConnectionError error);
}
