/*
 * Gson fills these private fields by reflection from the JSON keys named in the annotations.
 * Renaming a field is harmless, but changing a key breaks the mapping.
 */
package com.dallanex.kastlesdk.services.api.model.networkresponse;

import com.google.gson.annotations.SerializedName;

public class KSValidateUserNetworkData {

    @SerializedName("InstAlertEnabled")
    private String InstAlertEnabled;

    @SerializedName("SecurityToken")
    private String SecurityToken;

    /**
     * UserFlag and UserType are primitive ints, so a reply without these keys leaves 0, which
     * cannot be told apart from a real 0.
     */
    @SerializedName("UserFlag")
    private int UserFlag;

    @SerializedName("UserStatus")
    private String UserStatus;

    @SerializedName("UserType")
    private int UserType;


    public String getInstAlertEnabled() {
        return InstAlertEnabled;
    }

    public String getSecurityToken() {
        return SecurityToken;
    }

    public int getUserFlag() {
        return UserFlag;
    }

    public String getUserStatus() {
        return UserStatus;
    }

    public int getUserType() {
        return UserType;
    }

    public void setInstAlertEnabled(String instAlertEnabled) {
        InstAlertEnabled = instAlertEnabled;
    }

    public void setSecurityToken(String securityToken) {
        SecurityToken = securityToken;
    }

    public void setUserFlag(int userFlag) {
        UserFlag = userFlag;
    }

    public void setUserStatus(String userStatus) {
        UserStatus = userStatus;
    }

    public void setUserType(int userType) {
        UserType = userType;
    }
}
