package com.mellarel.security.mobileaccess;

import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Told when Digital IDs are added, updated or removed.
 */
public interface DigitalIdListener {
    void onDigitalIdUpdated(List<DigitalId> addedOrUpdated, List<DigitalId> removed, Date lastUpdated);
}
