/*
 * Collects user and device registration details into one Gson-mapped JSON object. It holds a
 * device registration ID, email, mobile number, country code, temporary PIN, application name,
 * user type, identity GUID, a PKOC value, and app, SDK, web API and device build information.
 * Every field is a String with plain accessors and no checks, so unset fields stay null and are
 * left out of default Gson output rather than sent empty.
 */
package com.dallanex.kastlesdk.services.api.model.networkrequest;

import com.google.gson.annotations.SerializedName;

public class KSRegisterUserWithOutPinRequest {

    @SerializedName("DeviceRegistrationID")
    private String DeviceRegistrationID;

    @SerializedName("EmailId")
    private String EmailId;

    @SerializedName("MobileNumber")
    private String MobileNumber;

    /**
     * The JSON key is UserIdentityGUID in upper case, while the Java field and accessors use Guid;
     * the annotation, not the field name, sets what the server receives.
     */
    @SerializedName("UserIdentityGUID")
    private String UserIdentityGuid;

    @SerializedName("CountryCode")
    private String CountryCode;

    @SerializedName("TemporaryPin")
    private String TemporaryPin;

    @SerializedName("ApplicationName")
    private String ApplicationName;

    /**
     * UserType is a String here, so it is sent as a quoted JSON string exactly as given.
     */
    @SerializedName("UserType")
    private String UserType;

    /**
     * The PKOC value is passed through untouched; no hex format is checked or converted.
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

    /**
     * DeviceBuildId, DeviceModel and DeviceOS are all free-form strings that the caller fills;
     * nothing here derives one from another.
     */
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

    public String getUserIdentityGuid() {
        return UserIdentityGuid;
    }

    public String getUserType() {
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

    public void setUserIdentityGuid(String userIdentityGuid) {
        UserIdentityGuid = userIdentityGuid;
    }

    public void setUserType(String userType) {
        UserType = userType;
    }

    public void setWebApiVersion(String webApiVersion) {
        WebApiVersion = webApiVersion;
    }
}
