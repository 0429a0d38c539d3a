package com.dallanex.kastlesdk.services.api.model.networkresponse;

import serialization.ExposedField;
import serialization.JsonKey;

/**
 * Cardholder profile from the service. The wrapper types (Integer, Boolean) stay null when a key
 * is absent, so these getters may return null, and unboxing them directly throws
 * NullPointerException.
 */
public class KSCardholderDetailsNetworkData {

    @JsonKey("AppLatestVersion")
    @ExposedField
    private String appLatestVersion;

    @JsonKey("BuildingNumber")
    @ExposedField
    private String buildingNumber;

    @JsonKey("CardholderInstId")
    @ExposedField
    private Integer cardholderInstId;

    /**
     * Contact strings are stored exactly as received; nothing here checks their format.
     */
    @JsonKey("EmailId")
    @ExposedField
    private String emailId;

    @JsonKey("EnterpriseFlag")
    @ExposedField
    private Integer enterpriseFlag;

    @JsonKey("EnterpriseID")
    @ExposedField
    private Integer enterpriseID;

    @JsonKey("EnterpriseName")
    @ExposedField
    private String enterpriseName;

    @JsonKey("FirstName")
    @ExposedField
    private String firstName;

    /**
     * Boolean rather than boolean, so it has three states, with null meaning no value was
     * supplied.
     */
    @JsonKey("IsIc")
    @ExposedField
    private Boolean isIc;

    @JsonKey("LastName")
    @ExposedField
    private String lastName;

    @JsonKey("MobileNumber")
    @ExposedField
    private String mobileNumber;

    /**
     * mobileVerificationFlag and enterpriseFlag are Integer. Compare them with equals, or unbox
     * after a null check; == compares references, not values.
     */
    @JsonKey("MobileVerificationFlag")
    @ExposedField
    private Integer mobileVerificationFlag;

    @JsonKey("ProfileImageUrl")
    @ExposedField
    private String profileImageUrl;

    /**
     * userFlag and userType are primitive int, unlike the other numbers here. They default to 0
     * when absent, so a sent 0 can't be told apart from a missing key.
     */
    @JsonKey("UserFlag")
    @ExposedField
    private int userFlag;

    @JsonKey("UserType")
    @ExposedField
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
