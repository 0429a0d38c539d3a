/*
 * Carries the result of one change: the IDs added or updated and the IDs removed. equals and
 * hashCode compare both lists by content and order. The lists are stored without copying, so
 * changes made to them later show through the getters.
 */
package com.mellarel.security.mobileaccess;

import java.util.List;
import java.util.Objects;

class DigitalIdUpdateEvent {

    private final List<DigitalId> mAddedOrUpdatedDigitalId;
    private final List<DigitalId> mRemovedDigitalId;

    DigitalIdUpdateEvent(List<DigitalId> addedOrUpdatedDigitalId, List<DigitalId> removedDigitalId) {
        mAddedOrUpdatedDigitalId = addedOrUpdatedDigitalId;
        mRemovedDigitalId = removedDigitalId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DigitalIdUpdateEvent that = (DigitalIdUpdateEvent) o;
        return mAddedOrUpdatedDigitalId.equals(that.mAddedOrUpdatedDigitalId) &&
                mRemovedDigitalId.equals(that.mRemovedDigitalId);
    }

    List<DigitalId> getAddedOrUpdatedDigitalId() {
        return mAddedOrUpdatedDigitalId;
    }

    List<DigitalId> getRemovedDigitalId() {
        return mRemovedDigitalId;
    }

    @Override
    public int hashCode() {
        return Objects.hash(mAddedOrUpdatedDigitalId, mRemovedDigitalId);
    }
}
