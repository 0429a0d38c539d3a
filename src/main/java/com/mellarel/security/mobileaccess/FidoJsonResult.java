package com.mellarel.security.mobileaccess;

/**
 * A FIDO UAF authentication request built from a reader challenge.
 */
class FidoJsonResult {
    private final String mJsonString;
    private final boolean mIsMissingRequiredSecondFactor;

    FidoJsonResult(String jsonString, boolean isMissingRequiredSecondFactor) {
        mJsonString = jsonString;
        mIsMissingRequiredSecondFactor = isMissingRequiredSecondFactor;
    }

    String getJsonString() {
        return mJsonString;
    }

    /** No registered authenticator satisfies the reader's policy, which asks for a second factor. */
    boolean isMissingRequiredSecondFactor() {
        return mIsMissingRequiredSecondFactor;
    }
}
