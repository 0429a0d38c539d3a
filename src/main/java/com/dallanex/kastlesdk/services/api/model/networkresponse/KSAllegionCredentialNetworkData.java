/*
 * Gson model for one reader's credential entry inside a tour-credentials response: a reader id, a
 * lock serial number, a temp key with its expiry string, one security token plus a list of token
 * entries, and a list of tour records. Instances come either from Gson, which fills the private
 * fields by their SerializedName keys, or from the five-argument constructor, and the setters
 * allow later edits. It holds values only, with no validation or derived data.
 */
package com.dallanex.kastlesdk.services.api.model.networkresponse;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class KSAllegionCredentialNetworkData {


    /**
     * Primitive int, so a response without ReaderId yields 0 rather than null, and a missing id
     * cannot be told apart from a real 0.
     */
    @SerializedName(value = "ReaderId")
    private int readerId;

    @SerializedName(value = "LockSerialNumber")
    private String lockSerialNumber;

    @SerializedName(value = "TempKey")
    private String tempKey;

    /**
     * Kept as the raw JSON string; no date parsing happens in this class.
     */
    @SerializedName(value = "TempKeyExpire")
    private String tempKeyExpire;

    @SerializedName(value = "AllegionSecurityToken")
    private String allegionSecurityToken;

    @SerializedName(value = "AllegionSecurityTokenList")
    private List<KSAllegionSecurityTokenNetworkData> allegionSecurityTokenList;

    @SerializedName(value = "AllegionLockTourList")
    private List<KSAllegionTourNetworkData> lockTourList;

    public int getReaderId() {
        return readerId;
    }

    /**
     * The accessor names differ from the field and from its JSON key AllegionLockTourList, so
     * search by the key when tracing where this list is filled.
     */
    public List<KSAllegionTourNetworkData> getLockTourNetworkDataList() {
        return lockTourList;
    }

    public void setReaderId(int readerId) {
        this.readerId = readerId;
    }

    public String getLockSerialNumber() {
        return lockSerialNumber;
    }

    public String getTempKey() {
        return tempKey;
    }

    public String getTempKeyExpire() {
        return tempKeyExpire;
    }

    public String getAllegionSecurityToken() {
        return allegionSecurityToken;
    }

    public List<KSAllegionSecurityTokenNetworkData> getAllegionSecurityTokenList() {
        return allegionSecurityTokenList;
    }

    public void setAllegionSecurityTokenList(List<KSAllegionSecurityTokenNetworkData> allegionSecurityTokenList) {
        this.allegionSecurityTokenList = allegionSecurityTokenList;
    }

    public void setLockSerialNumber(String lockSerialNumber) {
        this.lockSerialNumber = lockSerialNumber;
    }

    public void setTempKey(String tempKey) {
        this.tempKey = tempKey;
    }

    public void setTempKeyExpire(String tempKeyExpire) {
        this.tempKeyExpire = tempKeyExpire;
    }

    public void setAllegionSecurityToken(String allegionSecurityToken) {
        this.allegionSecurityToken = allegionSecurityToken;
    }

    public void setLockTourNetworkDataList(List<KSAllegionTourNetworkData> lockTourList) {
        this.lockTourList = lockTourList;
    }

    /**
     * Needed because declaring the five-argument constructor removes Java's implicit no-argument
     * one; Gson uses this constructor when it builds instances from JSON.
     */
    public KSAllegionCredentialNetworkData() {
    }

    /**
     * Sets five of the seven fields; tempKeyExpire and allegionSecurityTokenList stay null until
     * their setters are called.
     */
    public KSAllegionCredentialNetworkData(int readerId, String lockSerialNumber, String pTempKey, String allegionSecurityToken, List<KSAllegionTourNetworkData> lockTourList) {
        this.readerId = readerId;
        this.lockSerialNumber = lockSerialNumber;
        this.tempKey = pTempKey;
        this.allegionSecurityToken = allegionSecurityToken;
        this.lockTourList = lockTourList;
    }

}
