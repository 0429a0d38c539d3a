package com.mellarel.security.mobileaccess;

/**
 * The end-to-end encryption public key of the site of a credential.
 */
class SiteE2eKey {
    private final String mCredentialId;
    private final byte[] mSiteE2eKey;

    SiteE2eKey(String credentialId, byte[] siteE2eKey) {
        mCredentialId = credentialId;
        mSiteE2eKey = siteE2eKey;
    }

    public String getCredentialId() {
        return mCredentialId;
    }

    public byte[] getSiteE2eKey() {
        return mSiteE2eKey;
    }
}
