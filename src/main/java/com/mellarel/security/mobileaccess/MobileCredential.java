/*
 * Read-only view of a registered mobile credential, the site it belongs to and the other sites it
 * is shared with; it has getters only and no behaviour.
 */
package com.mellarel.security.mobileaccess;

import java.net.URI;
import java.util.Date;
import java.util.List;

/**
 * A registered mobile credential of a site (facility).
 */
public interface MobileCredential {
    String getId();

    int getFacilityId();

    String getFacilityName();

    Date getRegisteredDate();

    URI getSessionUri();

    List<SharedCredential> getSharedCredentials();

    boolean isRevoked();

    boolean isSingleFactor();

    boolean isSecondFactor();
}
