package com.mellarel.security.mobileaccess;

import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Told how a requested reader action ended.
 */
public interface ReaderActionListener {
    void onReaderActionCompleted(Reader reader, ReaderAction action, ReaderConnectionError error);
}
