/*
 * Holds a fixed snapshot of one mobile credential: its Base64 text id, facility, registration
 * date, optional session URI, revocation flag, extra JSON and the credentials shared with it. One
 * constructor takes every value directly. The other builds the snapshot from a database row plus
 * the FIDO and shared credentials looked up for that row, and leaves the extra data null. The
 * getters return the stored values, except the session URI getter, which refuses to return a
 * missing URI.
 */
package com.mellarel.security.mobileaccess;

import java.net.URI;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

class DefaultMobileCredential implements MobileCredential, ExtraData {
    private final String mBase64EncodedId;
    private final boolean mIsSecondFactor;
    private final List<SharedCredential> mSharedCredentials;
    private final Date mRegistrationDate;
    private final URI mSessionUri;
    private final int mFacilityId;
    private final String mFacilityName;
    /**
     * Only the direct constructor can set this; snapshots built from a database row always hold
     * null here.
     */
    private final JSONObject mExtraData;
    private final boolean mIsRevoked;

    DefaultMobileCredential(String base64EncodedId, int facilityId, String facilityName, URI sessionUri,
            Date registrationDate, boolean isSecondFactor, JSONObject extraData, boolean isRevoked,
            List<SharedCredential> sharedFacilityIds) {
        mBase64EncodedId = base64EncodedId;
        mFacilityId = facilityId;
        mFacilityName = facilityName;
        mRegistrationDate = registrationDate;
        mSessionUri = sessionUri;
        mIsSecondFactor = isSecondFactor;
        mExtraData = extraData;
        mIsRevoked = isRevoked;
        mSharedCredentials = sharedFacilityIds;
    }

    DefaultMobileCredential(Database.MobileCredential mobileCredential,
            List<FidoCredential> fidoCredentials, List<SharedCredential> sharedCredentials ) {
        mBase64EncodedId = Util.encodeBase64(mobileCredential.credentialId);
        mFacilityId = mobileCredential.facilityId;
        mFacilityName = mobileCredential.name;
        mRegistrationDate = mobileCredential.registrationDate;
        mSessionUri = mobileCredential.sessionUri;
        // True only when more than one FIDO credential is found for the id. Two registered FIDO
        // credentials give true; one or none gives false.
        mIsSecondFactor = fidoCredentials.size() > 1;
        mExtraData = null;
        mIsRevoked = mobileCredential.revoked;
        mSharedCredentials = sharedCredentials;
    }

    @Override
    public JSONObject getExtraData() {
        return mExtraData;
    }

    @Override
    public int getFacilityId() {
        return mFacilityId;
    }

    @Override
    public String getFacilityName() {
        return mFacilityName;
    }

    @Override
    public String getId() {
        return mBase64EncodedId;
    }

    @Override
    public Date getRegisteredDate() {
        return mRegistrationDate;
    }

    @Override
    public URI getSessionUri() {
        // A credential stored without a session URI makes this throw rather than return null, so
        // callers must be ready for an IllegalStateException.
        if (mSessionUri == null) {
            throw new IllegalStateException("The MobileCredential has no session URL");
        }
        return mSessionUri;
    }

    @Override
    public List<SharedCredential> getSharedCredentials() {
        return mSharedCredentials;
    }

    @Override
    public boolean isRevoked() {
        return mIsRevoked;
    }

    @Override
    public boolean isSingleFactor() {
        return true;
    }

    @Override
    public boolean isSecondFactor() {
        return mIsSecondFactor;
    }
}
