/*
 * Gathers one access record into a Gson-mapped JSON object. It holds the lock serial, the reader
 * number, designator and InstId, Major and Minor values, device and community times, lockout and
 * audit codes, RSSI, a sequence-reset flag, phone and app details, nested card and cardholder
 * objects and a timezone offset. Callers fill it through the setters, and nothing here checks
 * fields against each other, so keeping them consistent is up to the caller.
 */
package com.dallanex.kastlesdk.services.api.model.networkrequest;

import com.dallanex.kastlesdk.services.api.model.request.KSCardDetails;
import com.dallanex.kastlesdk.services.api.model.request.KSCardholderDetails;

import com.google.gson.annotations.SerializedName;

public class KSReportOfflineAccessRequest {

    @SerializedName("LockSerial")
    private String LockSerial;

    @SerializedName("ReaderNumber")
    private String ReaderNumber;

    @SerializedName("ReaderDesignator")
    private String ReaderDesignator;

    /**
     * ReaderInstId, Major, Minor, EntryLockoutCode and Rssi are primitive ints, so each is sent as
     * 0 when its setter is never called.
     */
    @SerializedName("ReaderInstId")
    private int ReaderInstId;

    @SerializedName("Major")
    private int Major;

    @SerializedName("Minor")
    private int Minor;

    /**
     * DeviceTime and CommunityCurrentTime are both Strings, so their format is whatever the caller
     * supplies; nothing here parses or compares them.
     */
    @SerializedName("DeviceTime")
    private String DeviceTime;

    /**
     * A primitive int here, so it is written as a JSON number and sent as 0 when unset.
     */
    @SerializedName("EntryLockoutCode")
    private int EntryLockoutCode;

    /**
     * AuditEventCode and ShortAuditEventCode are separate strings; neither is derived from the
     * other, so both must be set.
     */
    @SerializedName("AuditEventCode")
    private String AuditEventCode;

    @SerializedName("ShortAuditEventCode")
    private String ShortAuditEventCode;

    @SerializedName("Rssi")
    private int Rssi;

    /**
     * A primitive boolean, so it is written as false unless setSequenceReset(true) is called.
     */
    @SerializedName("SequenceReset")
    private boolean SequenceReset;

    @SerializedName("OSVersion")
    private String OSVersion;

    @SerializedName("PhoneModel")
    private String PhoneModel;

    @SerializedName("AppVersion")
    private String AppVersion;

    @SerializedName("CommunityNumber")
    private String CommunityNumber;

    @SerializedName("CommunityCurrentTime")
    private String CommunityCurrentTime;

    /**
     * Uses the request-model KSCardDetails and KSCardholderDetails classes rather than the network
     * response ones; Gson nests each as an inner object keyed by that class's own annotations.
     */
    @SerializedName("CardDetails")
    private KSCardDetails CardDetails;

    @SerializedName("CardholderDetails")
    private KSCardholderDetails CardholderDetails;

    /**
     * A long, read and written through getTimezoneOffset and setTimezoneOffset.
     */
    @SerializedName("TimezoneOffset")
    private long TimezoneOffset;

    public String getAppVersion() {
        return AppVersion;
    }

    public String getAuditEventCode() {
        return AuditEventCode;
    }

    public KSCardDetails getCardDetails() {
        return CardDetails;
    }

    public KSCardholderDetails getCardholderDetails() {
        return CardholderDetails;
    }

    public String getCommunityCurrentTime() {
        return CommunityCurrentTime;
    }

    public String getCommunityNumber() {
        return CommunityNumber;
    }

    public String getDeviceTime() {
        return DeviceTime;
    }

    public int getEntryLockoutCode() {
        return EntryLockoutCode;
    }

    public String getLockSerial() {
        return LockSerial;
    }

    public int getMajor() {
        return Major;
    }

    public int getMinor() {
        return Minor;
    }

    public String getOSVersion() {
        return OSVersion;
    }

    public String getPhoneModel() {
        return PhoneModel;
    }

    public String getReaderDesignator() {
        return ReaderDesignator;
    }

    public int getReaderInstId() {
        return ReaderInstId;
    }

    public String getReaderNumber() {
        return ReaderNumber;
    }

    public int getRssi() {
        return Rssi;
    }

    public String getShortAuditEventCode() {
        return ShortAuditEventCode;
    }

    public long getTimezoneOffset() {
        return TimezoneOffset;
    }

    public boolean isSequenceReset() {
        return SequenceReset;
    }

    public void setAppVersion(String appVersion) {
        AppVersion = appVersion;
    }

    public void setAuditEventCode(String auditEventCode) {
        AuditEventCode = auditEventCode;
    }

    public void setCardDetails(KSCardDetails cardDetails) {
        CardDetails = cardDetails;
    }

    public void setCardholderDetails(KSCardholderDetails cardholderDetails) {
        CardholderDetails = cardholderDetails;
    }

    public void setCommunityCurrentTime(String communityCurrentTime) {
        CommunityCurrentTime = communityCurrentTime;
    }

    public void setCommunityNumber(String communityNumber) {
        CommunityNumber = communityNumber;
    }

    public void setDeviceTime(String deviceTime) {
        DeviceTime = deviceTime;
    }

    public void setEntryLockoutCode(int entryLockoutCode) {
        EntryLockoutCode = entryLockoutCode;
    }

    public void setLockSerial(String lockSerial) {
        LockSerial = lockSerial;
    }

    public void setMajor(int major) {
        Major = major;
    }

    public void setMinor(int minor) {
        Minor = minor;
    }

    /**
     * The parameter has the same name as the field, so this. is needed; without it the assignment
     * would write the parameter to itself.
     */
    public void setOSVersion(String OSVersion) {
        this.OSVersion = OSVersion;
    }

    public void setPhoneModel(String phoneModel) {
        PhoneModel = phoneModel;
    }

    public void setReaderDesignator(String readerDesignator) {
        ReaderDesignator = readerDesignator;
    }

    public void setReaderInstId(int readerInstId) {
        ReaderInstId = readerInstId;
    }

    public void setReaderNumber(String readerNumber) {
        ReaderNumber = readerNumber;
    }

    public void setRssi(int rssi) {
        Rssi = rssi;
    }

    public void setSequenceReset(boolean sequenceReset) {
        SequenceReset = sequenceReset;
    }

    public void setShortAuditEventCode(String shortAuditEventCode) {
        ShortAuditEventCode = shortAuditEventCode;
    }

    public void setTimezoneOffset(long timezoneOffset) {
        TimezoneOffset = timezoneOffset;
    }
}
