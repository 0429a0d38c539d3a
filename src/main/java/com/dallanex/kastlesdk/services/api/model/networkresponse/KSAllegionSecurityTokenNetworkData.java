/*
 * Gson model that pairs one security token string with an access time string; instances arrive in
 * the token list of KSAllegionCredentialNetworkData.
 */
package com.dallanex.kastlesdk.services.api.model.networkresponse;

import com.google.gson.annotations.SerializedName;

public class KSAllegionSecurityTokenNetworkData {

    @SerializedName(value = "AllegionSecurityToken")
    private String allegionSecurityToken;

    /**
     * Stored as the raw JSON string; this class does no parsing or format check on it.
     */
    @SerializedName(value = "AccessTime")
    private String accessTime;


    public String getAccessTime() {
        return accessTime;
    }

    public String getAllegionSecurityToken() {
        return allegionSecurityToken;
    }

    public void setAccessTime(String accessTime) {
        this.accessTime = accessTime;
    }

    public void setAllegionSecurityToken(String allegionSecurityToken) {
        this.allegionSecurityToken = allegionSecurityToken;
    }

}
