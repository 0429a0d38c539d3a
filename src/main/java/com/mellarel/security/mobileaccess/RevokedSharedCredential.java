/*
 * Pairs a credential id with the facility id it was revoked from. equals and hashCode use both
 * fields, so instances can serve as set or map keys.
 */
package com.mellarel.security.mobileaccess;

import java.util.Objects;

class RevokedSharedCredential {

    private final String mCredentialId;
    private final int mRevokedFacilityId;

    RevokedSharedCredential(String credentialId, int revokedFacilityId) {
        this.mCredentialId = credentialId;
        this.mRevokedFacilityId = revokedFacilityId;
    }

    public String getCredentialId() {
        return mCredentialId;
    }

    public int getRevokedFacilityId() {
        return mRevokedFacilityId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        RevokedSharedCredential other = (RevokedSharedCredential) o;
        // mCredentialId must be non-null, or this comparison throws.
        return mCredentialId.equals(other.mCredentialId) &&
                mRevokedFacilityId == other.mRevokedFacilityId;
    }

    @Override
    public int hashCode() {
        return Objects.hash(mCredentialId, mRevokedFacilityId);
    }
}
