/*
 * Pairs a lock serial number with an int instId. A fresh instance reads instId 0 until setInstId
 * is called, while the serial number starts null.
 */
package com.dallanex.kastlesdk.services.api.model.request;

public class KSAllegionTourAcknowledgementModel {
    private String lockSerialNumber;
    private int instId;

    public int getInstId() {
        return instId;
    }

    public String getLockSerialNumber() {
        return lockSerialNumber;
    }

    public void setInstId(int instId) {
        this.instId = instId;
    }

    public void setLockSerialNumber(String lockSerialNumber) {
        this.lockSerialNumber = lockSerialNumber;
    }
}
