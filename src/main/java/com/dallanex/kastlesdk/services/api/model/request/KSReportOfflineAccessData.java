/*
 * Holds a reader, a card format id, a serial number, an rssi value and an unlocked flag, with no
 * serialization annotations and no logic.
 */
package com.dallanex.kastlesdk.services.api.model.request;

import com.dallanex.kastlesdk.services.api.model.networkresponse.KSReaderNetworkData;

public class KSReportOfflineAccessData {
    private KSReaderNetworkData reader;
    private int cardFormatId;
    private String serialNumber;
    private int rssi;
    /**
     * The primitive fields start at 0 and false, so a report built without these setters reads as
     * rssi 0 and not unlocked.
     */
    private boolean unlocked;

    public int getCardFormatId() {
        return cardFormatId;
    }

    public KSReaderNetworkData getReader() {
        return reader;
    }

    public int getRssi() {
        return rssi;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public boolean isUnlocked() {
        return unlocked;
    }

    public void setCardFormatId(int cardFormatId) {
        this.cardFormatId = cardFormatId;
    }

    /**
     * The setter is named setIsUnlocked while the getter is isUnlocked, so JavaBeans introspection
     * sees two different properties rather than one.
     */
    public void setIsUnlocked(boolean unlocked) {
        this.unlocked = unlocked;
    }

    public void setReader(KSReaderNetworkData reader) {
        this.reader = reader;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }
}
