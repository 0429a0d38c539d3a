/*
 * Holds a set of string values read from a JSON object, with one getter and setter per field.
 * Nothing here checks the values or supplies defaults, so any key missing from the payload leaves
 * its field null.
 */
package com.dallanex.kastlesdk.services.api.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class KSAllegionCMSData {
    @Expose
    @SerializedName("AllegionAccessToken")
    private String AllegionAccessToken;
    @Expose
    @SerializedName("AllegionIdToken")
    private String AllegionIdToken;
    @Expose
    @SerializedName("CredentialId")
    private String CredentialId;
    /**
     * The key is matched exactly as spelled, ItegrationId, so a payload that spells it any other
     * way leaves this field null.
     */
    @Expose
    @SerializedName("ItegrationId")
    private String ItegrationId;
    @Expose
    @SerializedName("SubscriptionKey")
    private String SubscriptionKey;

    public String getAllegionAccessToken() {
        return AllegionAccessToken;
    }

    public String getAllegionIdToken() {
        return AllegionIdToken;
    }

    public String getCredentialId() {
        return  CredentialId;
    }

    public String getItegrationId() {
        return  ItegrationId;
    }

    public String getSubscriptionKey() {
        return  SubscriptionKey;
    }

    public void setAllegionAccessToken(String allegionAccessToken) {
        this.AllegionAccessToken = allegionAccessToken;
    }

    public void setAllegionIdToken(String allegionIdToken) {
        this.AllegionIdToken = allegionIdToken;
    }

    public void setCredentialId(String credentialId) {
        this.CredentialId = credentialId;
    }

    public void setItegrationId(String integrationId) {
        this.ItegrationId = integrationId;
    }

    public void setSubscriptionKey(String subscriptionKey) {
        this.SubscriptionKey = subscriptionKey;
    }
}
