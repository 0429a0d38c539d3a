/*
 * Mutable holder for one building entry or exit report. It holds the cardholder and card details,
 * the reader's major, minor and RSSI values, a sequence number, the event code and its timing.
 * Each field is set through its own setter, and nothing here checks the values or links them to
 * one another.
 */
package com.dallanex.kastlesdk.services.api.model.request;

import com.dallanex.kastlesdk.services.api.model.networkresponse.KSCardDetailsNetworkData;
import com.dallanex.kastlesdk.services.api.model.networkresponse.KSCardholderDetailsNetworkData;

/**
 * One building entry or exit to report (event type as entry lockout code 52 entry, 44 exit).
 */
public class KSBuildingEntryExit {
    /**
     * Both details objects stay null until they are set, so code that reads them has to allow for
     * null.
     */
    private KSCardholderDetailsNetworkData cardHolderDetails;
    private KSCardDetailsNetworkData cardDetails;
    private int cardHolderId;
    private int major;
    private int minor;
    /**
     * The field keeps the name RSSI as it stands, so its accessors are getRSSI and setRSSI.
     */
    private int RSSI;
    private int sequenceNumber;
    /**
     * A new instance holds 0 here, which matches neither event code, so an event whose code is
     * never set carries 0.
     */
    private int entryLockoutCode;
    /**
     * This is the only long field, and the offset is stored as given, with no unit or conversion
     * applied here.
     */
    private long timeOffset;
    /**
     * The device time is held as a string, so its format is whatever the caller writes; nothing
     * here parses it.
     */
    private String deviceTime;

    public KSCardholderDetailsNetworkData getCardHolderDetails() {
        return cardHolderDetails;
    }

    public void setCardHolderDetails(KSCardholderDetailsNetworkData cardHolderDetails) {
        this.cardHolderDetails = cardHolderDetails;
    }

    public KSCardDetailsNetworkData getCardDetails() {
        return cardDetails;
    }

    public void setCardDetails(KSCardDetailsNetworkData cardDetails) {
        this.cardDetails = cardDetails;
    }

    public int getCardHolderId() {
        return cardHolderId;
    }

    public void setCardHolderId(int cardHolderId) {
        this.cardHolderId = cardHolderId;
    }

    public int getMajor() {
        return major;
    }

    public void setMajor(int major) {
        this.major = major;
    }

    public int getMinor() {
        return minor;
    }

    public void setMinor(int minor) {
        this.minor = minor;
    }

    public int getRSSI() {
        return RSSI;
    }

    public void setRSSI(int RSSI) {
        this.RSSI = RSSI;
    }

    public int getSequenceNumber() {
        return sequenceNumber;
    }

    public void setSequenceNumber(int sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }

    public int getEntryLockoutCode() {
        return entryLockoutCode;
    }

    public void setEntryLockoutCode(int entryLockoutCode) {
        this.entryLockoutCode = entryLockoutCode;
    }

    public long getTimeOffset() {
        return timeOffset;
    }

    public void setTimeOffset(long timeOffset) {
        this.timeOffset = timeOffset;
    }

    public String getDeviceTime() {
        return deviceTime;
    }

    public void setDeviceTime(String deviceTime) {
        this.deviceTime = deviceTime;
    }
}
