package com.mellarel.security.mobileaccess;

import java.util.ArrayList;
import java.util.List;

/**
 * Site E2E keys added, updated or removed by one update.
 */
class SiteE2eKeyUpdateEvent {
    final List<SiteE2eKey> addedOrUpdatedSiteE2eKeys;
    final List<SiteE2eKey> removedSiteE2eKeys;

    SiteE2eKeyUpdateEvent(List<SiteE2eKey> addedOrUpdated, List<SiteE2eKey> removed) {
        addedOrUpdatedSiteE2eKeys = new ArrayList<>(addedOrUpdated);
        removedSiteE2eKeys = new ArrayList<>(removed);
    }
}
