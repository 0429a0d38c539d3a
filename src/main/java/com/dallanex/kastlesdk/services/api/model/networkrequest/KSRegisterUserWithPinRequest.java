/*
 * Collects user and device registration details into one Gson-mapped JSON object. It uses the same
 * keys as KSRegisterUserWithOutPinRequest, except that it has no UserIdentityGUID and sends
 * UserType as a number. The String fields stay null until set, and each accessor stores or returns
 * its value with no checks.
 */
package com.dallanex.kastlesdk.services.api.model.networkrequest;

import com.google.gson.annotations.SerializedName;

public class KSRegisterUserWithPinRequest {

    @SerializedName("DeviceRegistrationID")
    private String DeviceRegistrationID;

    @SerializedName("EmailId")
    private String EmailId;

    @SerializedName("MobileNumber")
    private String MobileNumber;

    @SerializedName("CountryCode")
    private String CountryCode;

    /**
     * TemporaryPin is a plain String that is stored and sent exactly as the caller gives it.
     */
    @SerializedName("TemporaryPin")
    private String TemporaryPin;

    @SerializedName("ApplicationName")
    private String ApplicationName;

    /**
     * An int, so it is written as a JSON number, not a string, and is sent as 0 if setUserType is
     * never called.
     */
    @SerializedName("UserType")
    private int UserType;

    /**
     * The PKOC value is sent as given, with no hex check or conversion.
     */
    @SerializedName("PKOC")
    private String PKOCHexString;

    @SerializedName("AppVersion")
    private String AppVersion;

    @SerializedName("DeviceManufacturer")
    private String DeviceManufacturer;

    @SerializedName("DeviceModel")
    private String DeviceModel;

    @SerializedName("DeviceOS")
    private String DeviceOS;

    @SerializedName("WebApiVersion")
    private String WebApiVersion;

    @SerializedName("SdkVersion")
    private String SdkVersion;

    @SerializedName("DeviceBuildId")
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

    /**
     * The parameter has the same name as the field, so this. is needed; without it the assignment
     * would write the parameter to itself.
     */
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
