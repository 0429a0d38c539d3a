/*
 * Data payload of the tour credential response: a grace period and the list of per-reader
 * credential entries, both filled by Gson.
 */
package com.dallanex.kastlesdk.services.api.model.networkresponse;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class KSAllegionTourCredentialsNetworkData {

    /**
     * Boxed Integer, so a missing GracePeriod stays null instead of becoming 0.
     */
    @SerializedName(value = "GracePeriod")
    private Integer gracePeriod;

    /**
     * The annotation value must match the server's JSON spelling letter for letter; if it is
     * altered, this list is null on every response.
     */
    @SerializedName(value = "AllegionCrdentials")
    private List<KSAllegionCredentialNetworkData> credentialNetworkData;

    public Integer getGracePeriod() {
        return gracePeriod;
    }

    public List<KSAllegionCredentialNetworkData> getCredentialNetworkData() {
        return credentialNetworkData;
    }

    public void setGracePeriod(Integer gracePeriod) {
        this.gracePeriod = gracePeriod;
    }

    public void setCredentialNetworkData(List<KSAllegionCredentialNetworkData> credentialNetworkData) {
        this.credentialNetworkData = credentialNetworkData;
    }
}
