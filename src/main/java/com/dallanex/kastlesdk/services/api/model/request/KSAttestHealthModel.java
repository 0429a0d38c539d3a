/*
 * Carries one consent flag, written under the JSON key QuestionnaireResponseFlag. Being primitive,
 * it is false until setUserAgreeConsent(true) is called.
 */
package com.dallanex.kastlesdk.services.api.model.request;

import com.google.gson.annotations.SerializedName;

public class KSAttestHealthModel {

    @SerializedName("QuestionnaireResponseFlag")
    private boolean mIsUserAgreeConsent;

    public boolean isUserAgreeConsent() {
        return mIsUserAgreeConsent;
    }

    public void setUserAgreeConsent(boolean userAgreeConsent) {
        mIsUserAgreeConsent = userAgreeConsent;
    }
}
