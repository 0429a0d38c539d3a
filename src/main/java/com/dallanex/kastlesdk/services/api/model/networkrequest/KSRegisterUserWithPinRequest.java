package com.dallanex.kastlesdk.services.api.model.networkrequest;

import json.JsonKey;

/**
 * Same keys as the no-PIN registration request, except that UserIdentityGUID is absent and
 * UserType is an int.
 */
public class KSRegisterUserWithPinRequest {

    @JsonKey("DeviceRegistrationID")
    private String DeviceRegistrationID;

    @JsonKey("EmailId")
    private String EmailId;

    @JsonKey("MobileNumber")
    private String MobileNumber;

    @JsonKey("CountryCode")
    private String CountryCode;

    /**
     * TemporaryPin is a plain string; no length or digit check is made here.
     */
    @JsonKey("TemporaryPin")
    private String TemporaryPin;

    @JsonKey("ApplicationName")
    private String ApplicationName;

    /**
     * A primitive int, so it reads 0 when never set and an unset type cannot be told from zero.
     * The String form in the other request can be null instead.
     */
    @JsonKey("UserType")
    private int UserType;

    /**
     * Sent under the key PKOC; the Hex in the accessor names is not checked.
     */
    @JsonKey("PKOC")
    private String PKOCHexString;

    @JsonKey("AppVersion")
    private String AppVersion;

    @JsonKey("DeviceManufacturer")
    private String DeviceManufacturer;

    @JsonKey("DeviceModel")
    private String DeviceModel;

    @JsonKey("DeviceOS")
    private String DeviceOS;

    @JsonKey("WebApiVersion")
    private String WebApiVersion;

    @JsonKey("SdkVersion")
    private String SdkVersion;

    @JsonKey("DeviceBuildId")
    private String DeviceBuildId;

    public String getAppVersion() {
        return AppVersion;
    }

    public String getApplicationName() {
        return ApplicationName;
    }

    public String getCountryCode() {
        return CountryCode;
    }

    public String getDeviceBuildId() {
        return DeviceBuildId;
    }

    public String getDeviceManufacturer() {
        return DeviceManufacturer;
    }

    public String getDeviceModel() {
        return DeviceModel;
    }

    public String getDeviceOS() {
        return DeviceOS;
    }

    public String getDeviceRegistrationID() {
        return DeviceRegistrationID;
    }

    public String getEmailId() {
        return EmailId;
    }

    public String getMobileNumber() {
        return MobileNumber;
    }

    public String getPKOCHexString() {
        return PKOCHexString;
    }

    public String getSdkVersion() {
        return SdkVersion;
    }

    public String getTemporaryPin() {
        return TemporaryPin;
    }

    public int getUserType() {
        return UserType;
    }

    public String getWebApiVersion() {
        return WebApiVersion;
    }

    public void setAppVersion(String appVersion) {
        AppVersion = appVersion;
    }

    public void setApplicationName(String applicationName) {
        ApplicationName = applicationName;
    }

    public void setCountryCode(String countryCode) {
        CountryCode = countryCode;
    }

    public void setDeviceBuildId(String deviceBuildId) {
        DeviceBuildId = deviceBuildId;
    }

    public void setDeviceManufacturer(String deviceManufacturer) {
        DeviceManufacturer = deviceManufacturer;
    }

    public void setDeviceModel(String deviceModel) {
        DeviceModel = deviceModel;
    }

    public void setDeviceOS(String deviceOS) {
        DeviceOS = deviceOS;
    }

    public void setDeviceRegistrationID(String deviceRegistrationID) {
        DeviceRegistrationID = deviceRegistrationID;
    }

    public void setEmailId(String emailId) {
        EmailId = emailId;
    }

    public void setMobileNumber(String mobileNumber) {
        MobileNumber = mobileNumber;
    }

    public void setPKOCHexString(String PKOCHexString) {
        this.PKOCHexString = PKOCHexString;
    }

    public void setSdkVersion(String sdkVersion) {
        SdkVersion = sdkVersion;
    }

    public void setTemporaryPin(String temporaryPin) {
        TemporaryPin = temporaryPin;
    }

    public void setUserType(int userType) {
        UserType = userType;
    }

    public void setWebApiVersion(String webApiVersion) {
        WebApiVersion = webApiVersion;
    }
}
