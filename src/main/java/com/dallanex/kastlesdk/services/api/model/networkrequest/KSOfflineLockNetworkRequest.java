/*
 * Gson-mapped body that carries a lock owner's InstId, a lock serial and a virtual card string.
 */
package com.dallanex.kastlesdk.services.api.model.networkrequest;

import com.google.gson.annotations.SerializedName;

public class KSOfflineLockNetworkRequest {

    @SerializedName("LockOwnerInstId")
    private int LockOwnerInstId;

    @SerializedName("LockSerial")
    private String LockSerial;

    @SerializedName("VirtualCard")
    private String VirtualCard;

    /**
     * The accessor names do not match the JSON keys: getInstId and setInstId map to
     * LockOwnerInstId, and getSerialNumber and setSerialNumber map to LockSerial.
     */
    public int getInstId() {
        return LockOwnerInstId;
    }

    public String getSerialNumber() {
        return LockSerial;
    }

    public String getVirtualCard() {
        return VirtualCard;
    }

    public void setInstId(int instId) {
        LockOwnerInstId = instId;
    }

    public void setSerialNumber(String serialNumber) {
        LockSerial = serialNumber;
    }

    public void setVirtualCard(String virtualCard) {
        VirtualCard = virtualCard;
    }
}
