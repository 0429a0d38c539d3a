/*
 * Holds one reader's credential state: a token, the lock serial, a temporary key and its expiry,
 * plus lists of touring commands and timestamped security tokens. Identity rests only on readerId.
 * equals and hashCode ignore every other field, so in a hash set or a contains() check, two
 * objects for the same reader count as one even when their tokens differ.
 */
package com.dallanex.kastlesdk.storage.database.model;

import java.util.List;

public class KSAllegionCredentialData {

    private String allegionSecurityToken;
    private String lockSerialNumber;

    private int readerId;
    private String tempKey;
    private String tempKeyExpire;

    /**
     * Entries use KSAllegionLockTourData, whose own equality is also by reader ID alone.
     */
    private List<KSAllegionLockTourData> touringCommand;

    private List<KSAllegionSecurityTokenData> securityTokenDataList;

    public KSAllegionCredentialData() {
    }

    /**
     * Only readerId is compared. Null or objects of another type give false, and differing tokens
     * or keys do not matter.
     */
    @Override
    public boolean equals(Object obj) {
        boolean isEquals = false;

        if (obj instanceof KSAllegionCredentialData) {
            KSAllegionCredentialData data = (KSAllegionCredentialData) obj;
            if (data.getReaderId() == this.getReaderId()) {
                isEquals = true;
            }
        }
        return isEquals;
    }

    /**
     * Uses the reader ID itself as the hash, which keeps it consistent with equals; reader 42
     * hashes to 42.
     */
    @Override
    public int hashCode() {
        return readerId;
    }

    public String getAllegionSecurityToken() {
        return allegionSecurityToken;
    }

    public String getLockSerialNumber() {
        return lockSerialNumber;
    }

    public int getReaderId() {
        return readerId;
    }

    public List<KSAllegionSecurityTokenData> getSecurityTokenDataList() {
        return securityTokenDataList;
    }

    public String getTempKey() {
        return tempKey;
    }

    public String getTempKeyExpire() {
        return tempKeyExpire;
    }

    public List<KSAllegionLockTourData> getTouringCommand() {
        return touringCommand;
    }

    public void setAllegionSecurityToken(String allegionSecurityToken) {
        this.allegionSecurityToken = allegionSecurityToken;
    }

    public void setLockSerialNumber(String lockSerialNumber) {
        this.lockSerialNumber = lockSerialNumber;
    }

    public void setReaderId(int readerId) {
        this.readerId = readerId;
    }

    public void setSecurityTokenDataList(List<KSAllegionSecurityTokenData> securityTokenDataList) {
        this.securityTokenDataList = securityTokenDataList;
    }

    public void setTempKey(String tempKey) {
        this.tempKey = tempKey;
    }

    public void setTempKeyExpire(String tempKeyExpire) {
        this.tempKeyExpire = tempKeyExpire;
    }

    public void setTouringCommand(List<KSAllegionLockTourData> touringCommand) {
        this.touringCommand = touringCommand;
    }
}
