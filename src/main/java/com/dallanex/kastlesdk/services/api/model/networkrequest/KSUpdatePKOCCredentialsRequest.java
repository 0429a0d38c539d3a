/*
 * Request body that sends one string under the JSON key PKOC.
 */
package com.dallanex.kastlesdk.services.api.model.networkrequest;

import com.google.gson.annotations.SerializedName;

public class KSUpdatePKOCCredentialsRequest {

    /**
     * The value is written verbatim as a JSON string with no formatting or checks here, and a null
     * value drops the key under default Gson settings.
     */
    @SerializedName(value = "PKOC")
    private String mPKOCCredentials;

    public String getPKOCCredentials() {
        return mPKOCCredentials;
    }

    public void setPKOCCredentials(String PKOCCredentials) {
        mPKOCCredentials = PKOCCredentials;
    }
}
