/*
 * Carries a cardholder profile that Gson parses from a JSON object: names, contact details,
 * enterprise membership, building and several numeric flags. Each field maps to the JSON key in
 * its @SerializedName, and each getter and setter only reads or writes its field. Boxed fields
 * (Integer, Boolean, String) stay null when their key is absent. The two primitive int fields,
 * UserFlag and UserType, fall back to 0, so a 0 there cannot be told apart from a missing value.
 */
package com.dallanex.kastlesdk.services.api.model.networkresponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class KSCardholderDetailsNetworkData {

    /**
     * Kept exactly as received; nothing in this class parses or compares this version text.
     */
    @SerializedName("AppLatestVersion")
    @Expose
    private String appLatestVersion;

    /**
     * BuildingNumber is a String here, matching the BuildingNumber field of
     * KSElevatorDetailNetworkData, so values containing letters are kept.
     */
    @SerializedName("BuildingNumber")
    @Expose
    private String buildingNumber;

    @SerializedName("CardholderInstId")
    @Expose
    private Integer cardholderInstId;

    @SerializedName("EmailId")
    @Expose
    private String emailId;

    /**
     * EnterpriseFlag and EnterpriseID are separate boxed values, and either can be null while the
     * other is set.
     */
    @SerializedName("EnterpriseFlag")
    @Expose
    private Integer enterpriseFlag;

    @SerializedName("EnterpriseID")
    @Expose
    private Integer enterpriseID;

    @SerializedName("EnterpriseName")
    @Expose
    private String enterpriseName;

    @SerializedName("FirstName")
    @Expose
    private String firstName;

    /**
     * isIc has three states: true, false, or null when the key is absent. Unboxing it directly, as
     * in if (getIsIc()), throws a NullPointerException in the null case.
     */
    @SerializedName("IsIc")
    @Expose
    private Boolean isIc;

    @SerializedName("LastName")
    @Expose
    private String lastName;

    @SerializedName("MobileNumber")
    @Expose
    private String mobileNumber;

    /**
     * Stored as an Integer rather than a Boolean, so any whole number the server sends is kept as
     * is; this class gives its values no meaning.
     */
    @SerializedName("MobileVerificationFlag")
    @Expose
    private Integer mobileVerificationFlag;

    @SerializedName("ProfileImageUrl")
    @Expose
    private String profileImageUrl;

    /**
     * Primitive int, unlike the Integer fields above it: when the key is missing or null, Gson
     * leaves the default 0, so getUserFlag never returns null.
     */
    @SerializedName("UserFlag")
    @Expose
    private int userFlag;

    /**
     * Also a primitive int, with the same 0 default when UserType is absent from the JSON.
     */
    @SerializedName("UserType")
    @Expose
    private int userType;

    public String getAppLatestVersion() {
        return appLatestVersion;
    }

    public String getBuildingNumber() {
        return buildingNumber;
    }

    public Integer getCardholderInstId() {
        return cardholderInstId;
    }

    public String getEmailId() {
        return emailId;
    }

    public Integer getEnterpriseFlag() {
        return enterpriseFlag;
    }

    public Integer getEnterpriseID() {
        return enterpriseID;
    }

    public String getEnterpriseName() {
        return enterpriseName;
    }

    public String getFirstName() {
        return firstName;
    }

    public Boolean getIsIc() {
        return isIc;
    }

    public String getLastName() {
        return lastName;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public Integer getMobileVerificationFlag() {
        return mobileVerificationFlag;
    }

    public String getProfileImageUrl() {
        return profileImageUrl;
    }

    public int getUserFlag() {
        return userFlag;
    }

    public int getUserType() {
        return userType;
    }

    public void setAppLatestVersion(String appLatestVersion) {
        this.appLatestVersion = appLatestVersion;
    }

    public void setBuildingNumber(String buildingNumber) {
        this.buildingNumber = buildingNumber;
    }

    public void setCardholderInstId(Integer cardholderInstId) {
        this.cardholderInstId = cardholderInstId;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    public void setEnterpriseFlag(Integer enterpriseFlag) {
        this.enterpriseFlag = enterpriseFlag;
    }

    public void setEnterpriseID(Integer enterpriseID) {
        this.enterpriseID = enterpriseID;
    }

    public void setEnterpriseName(String enterpriseName) {
        this.enterpriseName = enterpriseName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    /**
     * Accepts null, which restores the unknown state that getIsIc callers must handle.
     */
    public void setIsIc(Boolean isIc) {
        this.isIc = isIc;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public void setMobileVerificationFlag(Integer mobileVerificationFlag) {
        this.mobileVerificationFlag = mobileVerificationFlag;
    }

    public void setProfileImageUrl(String profileImageUrl) {
        this.profileImageUrl = profileImageUrl;
    }

    public void setUserFlag(int userFlag) {
        this.userFlag = userFlag;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }
}
