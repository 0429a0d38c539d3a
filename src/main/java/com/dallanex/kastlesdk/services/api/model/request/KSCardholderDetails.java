/*
 * Gson model of a cardholder's profile: name, email, mobile number, enterprise id and name,
 * building number, profile image location and several flags, each mapped by its annotation key.
 * Every field except CardholderInstId is a String, so flags such as EnterpriseFlag, IsIc and
 * MobileVerificationFlag hold whatever text the JSON sends and must be compared as text. No field
 * carries @Expose, so a Gson built with excludeFieldsWithoutExposeAnnotation would map none of
 * them.
 */
package com.dallanex.kastlesdk.services.api.model.request;

import com.google.gson.annotations.SerializedName;

public class KSCardholderDetails {
    /**
     * Holds the version text as sent; nothing here compares it with any other version.
     */
    @SerializedName("AppLatestVersion")
    private String AppLatestVersion;

    @SerializedName("BuildingNumber")
    private String BuildingNumber;

    /**
     * The only primitive field: a reply without CardholderInstId leaves 0, which cannot be told
     * apart from a real 0.
     */
    @SerializedName("CardholderInstId")
    private int CardholderInstId;

    /**
     * EmailId and MobileNumber are stored as given; no format or emptiness check happens on set or
     * on read.
     */
    @SerializedName("EmailId")
    private String EmailId;

    @SerializedName("EnterpriseFlag")
    private String EnterpriseFlag;

    /**
     * The ID suffix is capitalised in the key, the field and the accessors (getEnterpriseID),
     * unlike getCardholderInstId.
     */
    @SerializedName("EnterpriseID")
    private String EnterpriseID;

    @SerializedName("EnterpriseName")
    private String EnterpriseName;

    @SerializedName("FirstName")
    private String FirstName;

    @SerializedName("IsIc")
    private String IsIc;

    @SerializedName("LastName")
    private String LastName;

    @SerializedName("MobileNumber")
    private String MobileNumber;

    @SerializedName("MobileVerificationFlag")
    private String MobileVerificationFlag;

    /**
     * Kept as a plain String; nothing here parses or checks it as a URL.
     */
    @SerializedName("ProfileImageUrl")
    private String ProfileImageUrl;

    public String getAppLatestVersion() {
        return AppLatestVersion;
    }

    public String getBuildingNumber() {
        return BuildingNumber;
    }

    public int getCardholderInstId() {
        return CardholderInstId;
    }

    public String getEmailId() {
        return EmailId;
    }

    public String getEnterpriseFlag() {
        return EnterpriseFlag;
    }

    public String getEnterpriseID() {
        return EnterpriseID;
    }

    public String getEnterpriseName() {
        return EnterpriseName;
    }

    public String getFirstName() {
        return FirstName;
    }

    /**
     * The accessor keeps the IsIc key name behind a get prefix, giving getIsIc and setIsIc.
     */
    public String getIsIc() {
        return IsIc;
    }

    public String getLastName() {
        return LastName;
    }

    public String getMobileNumber() {
        return MobileNumber;
    }

    public String getMobileVerificationFlag() {
        return MobileVerificationFlag;
    }

    public String getProfileImageUrl() {
        return ProfileImageUrl;
    }

    public void setAppLatestVersion(String appLatestVersion) {
        AppLatestVersion = appLatestVersion;
    }

    public void setBuildingNumber(String buildingNumber) {
        BuildingNumber = buildingNumber;
    }

    public void setCardholderInstId(int cardholderInstId) {
        CardholderInstId = cardholderInstId;
    }

    public void setEmailId(String emailId) {
        EmailId = emailId;
    }

    public void setEnterpriseFlag(String enterpriseFlag) {
        EnterpriseFlag = enterpriseFlag;
    }

    public void setEnterpriseID(String enterpriseID) {
        EnterpriseID = enterpriseID;
    }

    public void setEnterpriseName(String enterpriseName) {
        EnterpriseName = enterpriseName;
    }

    public void setFirstName(String firstName) {
        FirstName = firstName;
    }

    public void setIsIc(String isIc) {
        IsIc = isIc;
    }

    public void setLastName(String lastName) {
        LastName = lastName;
    }

    public void setMobileNumber(String mobileNumber) {
        MobileNumber = mobileNumber;
    }

    public void setMobileVerificationFlag(String mobileVerificationFlag) {
        MobileVerificationFlag = mobileVerificationFlag;
    }

    public void setProfileImageUrl(String profileImageUrl) {
        ProfileImageUrl = profileImageUrl;
    }
}
