package com.mellarel.security.mobileaccess;

import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Told when site end-to-end encryption keys arrive or are removed.
 */
public interface E2eEncryptionListener {
    void onSiteE2eKeyReceived(List<SiteE2eKey> addedOrUpdatedKeys, List<SiteE2eKey> removedKeys);
}
