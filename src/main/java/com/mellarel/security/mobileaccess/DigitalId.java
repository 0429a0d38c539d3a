package com.mellarel.security.mobileaccess;

import java.io.Serializable;
import java.util.Date;

/**
 * An immutable digital id record. Its dates and image bytes are kept exactly as passed in.
 */
public class DigitalId implements Serializable {
    private final String mCredentialId;
    private final String mId;
    private final String mName;
    private final java.util.Date mActivationTime;
    private final java.util.Date mExpiryTime;
    private final String mStatusValue;

    private final DigitalIdStatusType mStatusType;

    /**
     * No copy is made in the constructor or the getters. Callers share and can change these
     * arrays.
     */
    private final byte[] mFrontSide;
    private final byte[] mRearSide;

    private final int mSourceSiteFacilityId;

    DigitalId(String credentialId,
              String id,
              String name,
              Date activationTime,
              Date expiryTime,
              String statusValue,
              String statusType,
              byte[] frontSide,
              byte[] rearSide,
              int sourceSiteFacilityId) {
        this.mCredentialId = credentialId;
        this.mId = id;
        this.mName = name;
        this.mActivationTime = activationTime;
        this.mExpiryTime = expiryTime;
        this.mStatusValue = statusValue;
        // The type is parsed from the statusType string, while statusValue is stored unchanged and
        // separately.
        this.mStatusType = DigitalIdStatusType.fromString(statusType);
        this.mFrontSide = frontSide;
        this.mRearSide = rearSide;
        this.mSourceSiteFacilityId = sourceSiteFacilityId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Identity is the id together with the credential id. Name, dates, status and images are
        // ignored, so two versions of the same id compare equal.
        if (o instanceof DigitalId) {
            DigitalId other = (DigitalId) o;
            // mId and mCredentialId must be non-null, or equals and hashCode throw.
            return mId.equals(other.mId) && mCredentialId.equals(other.mCredentialId);
        } else {
            return false;
        }
    }

    /**
     * Returns the time from which the digital id is valid.
     * @return the date when the id is valid.
     */
    public java.util.Date getActivationTime() {
        return mActivationTime;
    }

    public String getCredentialId() {
        return mCredentialId;
    }

    /**
     * Returns the time after which the digital id is invalid.
     * @return the expiry date of the id.
     */
    public java.util.Date getExpiryTime() {
        return mExpiryTime;
    }

    /**
     * Returns the front side of a digital id as image bytes.
     */
    public byte[] getFrontSide() {
        return mFrontSide;
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    /**
     * Returns the back side of a digital id as image bytes.
     * @return The back side of a digital id.
     */
    public byte[] getRearSide() {
        return mRearSide;
    }

    public int getSourceSiteFacilityId() {
        return mSourceSiteFacilityId;
    }

    /**
     * Returns a {@link DigitalIdStatusType} representation of a digital id status.
     * @return DigitalIdStatusType representation of a digital id status.
     */
    public DigitalIdStatusType getStatusType() {
        return mStatusType;
    }

    /**
     * Returns the digital id status value.
     * @return digital id status value.
     */
    public String getStatusValue() {
        return mStatusValue;
    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals, so equal objects always hash equally.
        return mId.hashCode() + mCredentialId.hashCode();
    }
}
