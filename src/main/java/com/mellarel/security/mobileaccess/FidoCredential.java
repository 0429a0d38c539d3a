package com.mellarel.security.mobileaccess;

/**
 * A FIDO key registered for a mobile credential: its authenticator (AAID), key id and app id.
 */
class FidoCredential {
    private final byte[] mCredentialId;
    private final String mAppId;
    private final byte[] mAaid;
    private final byte[] mKeyId;

    FidoCredential(Database.FidoCredential row) {
        mCredentialId = row.credentialId;
        mAppId = row.appId;
        mAaid = row.aaid;
        mKeyId = row.keyId;
    }

    public byte[] getCredentialId() {
        return mCredentialId;
    }

    public String getAppId() {
        return mAppId;
    }

    public byte[] getAaid() {
        return mAaid;
    }

    public byte[] getKeyId() {
        return mKeyId;
    }
}
