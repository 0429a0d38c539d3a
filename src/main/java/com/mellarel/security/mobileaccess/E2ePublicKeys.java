package com.mellarel.security.mobileaccess;

/**
 * The device and site end-to-end encryption public keys of a credential, for display.
 */
public class E2ePublicKeys {
    private final String mDevicePublicKey;
    private final String mSitePublicKey;

    E2ePublicKeys(String devicePublicKey, String sitePublicKey) {
        mDevicePublicKey = devicePublicKey;
        mSitePublicKey = sitePublicKey;
    }

    /** The device's E2E public key in hex. */
    public String getDevicePublicKey() {
        return mDevicePublicKey;
    }

    /** The site's E2E public key in hex, or null when the site has sent none. */
    public String getSitePublicKey() {
        return mSitePublicKey;
    }
}
