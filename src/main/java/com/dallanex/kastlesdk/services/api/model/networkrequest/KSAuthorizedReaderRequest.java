/*
 * Describes the app and the device as one Gson-mapped JSON object: a PKOC value; app, SDK and web
 * API version strings; the device maker, model and OS; a last-update time string; and an
 * app-updated flag. Every field is set and read through a plain accessor with no checks, so the
 * caller is responsible for formatting each string.
 */
package com.dallanex.kastlesdk.services.api.model.networkrequest;

import com.google.gson.annotations.SerializedName;

public class KSAuthorizedReaderRequest {

    /**
     * The Java name says hex string, but the JSON key is PKOC, and the value is sent exactly as
     * given, with no hex check or conversion here.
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

    /**
     * Kept as a String, so the date format sent is whatever the caller supplies; nothing here
     * parses or checks it.
     */
    @SerializedName("LastUpdateDateTime")
    private String LastUpdateDateTime;

    /**
     * A primitive boolean, so it is written as false unless setAppUpdated(true) is called.
     */
    @SerializedName("IsAppUpdated")
    private boolean IsAppUpdated;

    @SerializedName("SdkVersion")
    private String SdkVersion;

    public String getAppVersion() {
        return AppVersion;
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

    public String getLastUpdateDateTime() {
        return LastUpdateDateTime;
    }

    public String getPKOCHexString() {
        return PKOCHexString;
    }

    public String getSdkVersion() {
        return SdkVersion;
    }

    public String getWebApiVersion() {
        return WebApiVersion;
    }

    /**
     * Gson reads the field itself rather than this accessor, so renaming the method leaves the
     * IsAppUpdated key unchanged.
     */
    public boolean isAppUpdated() {
        return IsAppUpdated;
    }

    public void setAppUpdated(boolean appUpdated) {
        IsAppUpdated = appUpdated;
    }

    public void setAppVersion(String appVersion) {
        AppVersion = appVersion;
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

    public void setLastUpdateDateTime(String lastUpdateDateTime) {
        LastUpdateDateTime = lastUpdateDateTime;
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

    public void setWebApiVersion(String webApiVersion) {
        WebApiVersion = webApiVersion;
    }
}
