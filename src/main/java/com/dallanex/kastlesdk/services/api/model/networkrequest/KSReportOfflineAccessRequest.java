package com.dallanex.kastlesdk.services.api.model.networkrequest;

import com.dallanex.kastlesdk.services.api.model.request.KSCardDetails;
import com.dallanex.kastlesdk.services.api.model.request.KSCardholderDetails;

import json.JsonKey;

public class KSReportOfflineAccessRequest {

    @JsonKey("LockSerial")
    private String LockSerial;

    @JsonKey("ReaderNumber")
    private String ReaderNumber;

    @JsonKey("ReaderDesignator")
    private String ReaderDesignator;

    /**
     * ReaderInstId is an int and reads 0 when unset, as do Major, Minor and Rssi.
     */
    @JsonKey("ReaderInstId")
    private int ReaderInstId;

    @JsonKey("Major")
    private int Major;

    @JsonKey("Minor")
    private int Minor;

    @JsonKey("DeviceTime")
    private String DeviceTime;

    /**
     * An int here, while the building entry/exit request types the same key as Object.
     */
    @JsonKey("EntryLockoutCode")
    private int EntryLockoutCode;

    /**
     * AuditEventCode and ShortAuditEventCode are separate keys; nothing here keeps them in step.
     */
    @JsonKey("AuditEventCode")
    private String AuditEventCode;

    @JsonKey("ShortAuditEventCode")
    private String ShortAuditEventCode;

    @JsonKey("Rssi")
    private int Rssi;

    /**
     * Defaults to false when never set.
     */
    @JsonKey("SequenceReset")
    private boolean SequenceReset;

    @JsonKey("OSVersion")
    private String OSVersion;

    @JsonKey("PhoneModel")
    private String PhoneModel;

    @JsonKey("AppVersion")
    private String AppVersion;

    @JsonKey("CommunityNumber")
    private String CommunityNumber;

    /**
     * CommunityCurrentTime and DeviceTime are plain strings with no format enforced here.
     */
    @JsonKey("CommunityCurrentTime")
    private String CommunityCurrentTime;

    /**
     * Uses the request-package KSCardDetails and KSCardholderDetails, not the networkresponse
     * types of the building entry/exit request. Both classes use the same CardDetails and
     * CardholderDetails keys.
     */
    @JsonKey("CardDetails")
    private KSCardDetails CardDetails;

    @JsonKey("CardholderDetails")
    private KSCardholderDetails CardholderDetails;

    /**
     * A long, as in the building entry/exit request; reads 0 when never set.
     */
    @JsonKey("TimezoneOffset")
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
     * this. is needed because the parameter has the same name as the field; without it the
     * parameter would be assigned to itself.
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
