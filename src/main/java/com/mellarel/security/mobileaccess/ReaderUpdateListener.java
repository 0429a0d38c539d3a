package com.mellarel.security.mobileaccess;

import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Told when a nearby reader changes or goes out of range.
 */
public interface ReaderUpdateListener {
    void onReaderUpdated(Reader reader, ReaderUpdateType updateType);
}
