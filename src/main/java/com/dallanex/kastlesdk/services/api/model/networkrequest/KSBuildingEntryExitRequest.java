/*
 * Assembles one Gson-mapped JSON object from Major and Minor values, a device time string, an
 * entry lockout code, a cardholder id, an RSSI reading, a sequence number, phone and app details,
 * nested card and cardholder objects and a timezone offset. Callers fill it through the setters,
 * and the getters only return the stored values. The primitive int fields go out as 0 when unset,
 * while the object and String fields stay null.
 */
package com.dallanex.kastlesdk.services.api.model.networkrequest;

import com.dallanex.kastlesdk.services.api.model.networkresponse.KSCardDetailsNetworkData;
import com.dallanex.kastlesdk.services.api.model.networkresponse.KSCardholderDetailsNetworkData;

import com.google.gson.annotations.SerializedName;

public class KSBuildingEntryExitRequest {

    @SerializedName("Major")
    private int mMajor;

    @SerializedName("Minor")
    private int mMinor;

    @SerializedName("DeviceTime")
    private String mDeviceTime;

    /**
     * Declared as Object, so Gson writes whatever runtime type is stored here, such as a number, a
     * string or a nested object, and the JSON type of this key changes with it. A null value is
     * dropped from default Gson output.
     */
    @SerializedName("EntryLockoutCode")
    private Object mEntryLockoutCode;

    /**
     * The JSON key is CardholderID while the Java names use CardHolder; the annotation, not the
     * field name, decides what is sent, so keep it if the field is renamed.
     */
    @SerializedName("CardholderID")
    private int mCardHolderId;

    /**
     * A primitive int, so a reading that was never set is sent as 0 and looks the same as a real
     * zero.
     */
    @SerializedName("Rssi")
    private int mRSSI;

    @SerializedName("SequenceNumber")
    private int mSequenceNumber;

    @SerializedName("OSVersion")
    private String mOSVersion;

    @SerializedName("PhoneModel")
    private String mPhoneModel;

    @SerializedName("AppVersion")
    private String mAppVersion;

    /**
     * Serialized as a nested JSON object using the network response model class, so that class's
     * own annotations decide the inner keys; the same holds for CardholderDetails below.
     */
    @SerializedName("CardDetails")
    private KSCardDetailsNetworkData mCardDetails;

    @SerializedName("CardholderDetails")
    private KSCardholderDetailsNetworkData mCardHolderDetails;

    /**
     * A long, unlike the int fields around it. Its accessors are named getmTimezoneOffset and
     * setmTimezoneOffset, m included, and callers must use those exact names.
     */
    @SerializedName("TimezoneOffset")
    private long mTimezoneOffset;

    public String getAppVersion() {
        return mAppVersion;
    }

    public KSCardDetailsNetworkData getCardDetails() {
        return mCardDetails;
    }

    public KSCardholderDetailsNetworkData getCardHolderDetails() {
        return mCardHolderDetails;
    }

    public int getCardHolderId() {
        return mCardHolderId;
    }

    public String getDeviceTime() {
        return mDeviceTime;
    }

    public Object getEntryLockoutCode() {
        return mEntryLockoutCode;
    }

    public int getMajor() {
        return mMajor;
    }

    public int getMinor() {
        return mMinor;
    }

    public String getOSVersion() {
        return mOSVersion;
    }

    public String getPhoneModel() {
        return mPhoneModel;
    }

    public int getRSSI() {
        return mRSSI;
    }

    public int getSequenceNumber() {
        return mSequenceNumber;
    }

    public long getmTimezoneOffset() {
        return mTimezoneOffset;
    }

    public void setAppVersion(String appVersion) {
        mAppVersion = appVersion;
    }

    public void setCardDetails(KSCardDetailsNetworkData cardDetails) {
        mCardDetails = cardDetails;
    }

    public void setCardHolderDetails(KSCardholderDetailsNetworkData cardHolderDetails) {
        mCardHolderDetails = cardHolderDetails;
    }

    public void setCardHolderId(int cardHolderId) {
        mCardHolderId = cardHolderId;
    }

    public void setDeviceTime(String deviceTime) {
        mDeviceTime = deviceTime;
    }

    public void setEntryLockoutCode(Object entryLockoutCode) {
        mEntryLockoutCode = entryLockoutCode;
    }

    public void setMajor(int major) {
        mMajor = major;
    }

    public void setMinor(int minor) {
        mMinor = minor;
    }

    public void setOSVersion(String OSVersion) {
        mOSVersion = OSVersion;
    }

    public void setPhoneModel(String phoneModel) {
        mPhoneModel = phoneModel;
    }

    public void setRSSI(int RSSI) {
        mRSSI = RSSI;
    }

    public void setSequenceNumber(int sequenceNumber) {
        mSequenceNumber = sequenceNumber;
    }

    public void setmTimezoneOffset(long timezoneOffset) {
        mTimezoneOffset = timezoneOffset;
    }
}
