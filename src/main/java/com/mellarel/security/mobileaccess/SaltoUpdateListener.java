package com.mellarel.security.mobileaccess;

import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Told when Salto keys are added, updated or removed.
 */
public interface SaltoUpdateListener {
    void onSaltoKeysUpdated(List<SaltoKeyIdentifier> addedOrUpdatedKeys, List<SaltoKeyIdentifier> removedKeys);
}
