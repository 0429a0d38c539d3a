package com.dallanex.kastlesdk.services.api.model.request;

import dh.c_2;

public class KSAttestHealthModel {

    /**
     * The field name differs from its annotated string. Primitive, so unset means false.
     */
    @c_2("QuestionnaireResponseFlag")
    private boolean mIsUserAgreeConsent;

    public boolean isUserAgreeConsent() {
        return mIsUserAgreeConsent;
    }

    public void setUserAgreeConsent(boolean userAgreeConsent) {
        mIsUserAgreeConsent = userAgreeConsent;
    }
}
