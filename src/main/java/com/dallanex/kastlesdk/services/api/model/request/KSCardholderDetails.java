package com.dallanex.kastlesdk.services.api.model.request;

import dh.c_2;

/**
 * Cardholder profile with name, email, mobile number and enterprise details. Every field except
 * CardholderInstId is a String and may be null.
 */
public class KSCardholderDetails {
    /**
     * Kept as a String, so any ordering between versions is left to the caller.
     */
    @c_2("AppLatestVersion")
    private String AppLatestVersion;

    @c_2("BuildingNumber")
    private String BuildingNumber;

    /**
     * Primitive int, so a value that was never set reads 0.
     */
    @c_2("CardholderInstId")
    private int CardholderInstId;

    @c_2("EmailId")
    private String EmailId;

    /**
     * EnterpriseFlag, IsIc and MobileVerificationFlag are strings rather than booleans; compare
     * their text instead of treating them as true or false.
     */
    @c_2("EnterpriseFlag")
    private String EnterpriseFlag;

    @c_2("EnterpriseID")
    private String EnterpriseID;

    @c_2("EnterpriseName")
    private String EnterpriseName;

    @c_2("FirstName")
    private String FirstName;

    @c_2("IsIc")
    private String IsIc;

    @c_2("LastName")
    private String LastName;

    @c_2("MobileNumber")
    private String MobileNumber;

    @c_2("MobileVerificationFlag")
    private String MobileVerificationFlag;

    @c_2("ProfileImageUrl")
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
