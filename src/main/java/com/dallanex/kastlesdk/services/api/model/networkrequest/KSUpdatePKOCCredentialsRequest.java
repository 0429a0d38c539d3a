package com.dallanex.kastlesdk.services.api.model.networkrequest;

import dh.c_2;

/**
 * Holds the PKOC credential as one string, stored exactly as given.
 */
public class KSUpdatePKOCCredentialsRequest {

    @c_2(value = "PKOC")
    private String mPKOCCredentials;

    public String getPKOCCredentials() {
        return mPKOCCredentials;
    }

    public void setPKOCCredentials(String PKOCCredentials) {
        mPKOCCredentials = PKOCCredentials;
    }
}
