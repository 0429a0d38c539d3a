package com.dallanex.kastlesdk.services.api.model.networkresponse;

import dh.c_2;

/**
 * Pairs a security token with its access time. Both are plain strings, and nothing here parses or
 * checks the time.
 */
public class KSAllegionSecurityTokenNetworkData {

    @c_2(value = "AllegionSecurityToken")
    private String allegionSecurityToken;

    @c_2(value = "AccessTime")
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
