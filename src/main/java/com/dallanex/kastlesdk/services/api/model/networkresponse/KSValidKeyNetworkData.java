/*
 * One valid BLE key entry for a reader: the key string and its validity date come from the BleKey
 * and ValidDate JSON keys, while id and readerId carry no Gson annotation.
 */
package com.dallanex.kastlesdk.services.api.model.networkresponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class KSValidKeyNetworkData {

    @Expose
    @SerializedName("BleKey")
    private String bleKey;

    private int id;

    @Expose
    @SerializedName("ValidDate")
    private String validDate;

    /**
     * A nullable Integer, unlike the primitive id, which is 0 when never set.
     */
    private Integer readerId;

    public String getBleKey() {
        return bleKey;
    }

    public void setBleKey(String bleKey) {
        this.bleKey = bleKey;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getValidDate() {
        return validDate;
    }

    public void setValidDate(String validDate) {
        this.validDate = validDate;
    }

    public Integer getReaderId() {
        return readerId;
    }

    public void setReaderId(Integer readerId) {
        this.readerId = readerId;
    }
}
