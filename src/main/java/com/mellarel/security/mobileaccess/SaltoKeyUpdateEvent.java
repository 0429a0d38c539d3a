/*
 * Turns the added-or-updated and the removed Salto key lists into their identifiers at
 * construction. The event keeps only the identifiers, in the same order as the keys.
 */
package com.mellarel.security.mobileaccess;

import java.util.ArrayList;
import java.util.List;

/**
 * Salto keys added, updated or removed by one update.
 */
class SaltoKeyUpdateEvent {
    final List<SaltoKeyIdentifier> addedOrUpdatedSaltoKeyIdentifiers;
    final List<SaltoKeyIdentifier> removedSaltoKeyIdentifiers;

    SaltoKeyUpdateEvent(List<SaltoKey> addedOrUpdated, List<SaltoKey> removed) {
        addedOrUpdatedSaltoKeyIdentifiers = identifiers(addedOrUpdated);
        removedSaltoKeyIdentifiers = identifiers(removed);
    }

    private static List<SaltoKeyIdentifier> identifiers(List<SaltoKey> keys) {
        // The list is sized to the input. A null list throws NullPointerException, and an empty
        // one gives an empty list.
        List<SaltoKeyIdentifier> identifiers = new ArrayList<>(keys.size());
        for (SaltoKey key : keys) {
            identifiers.add(key.getKeyIdentifier());
        }
        return identifiers;
    }
}
