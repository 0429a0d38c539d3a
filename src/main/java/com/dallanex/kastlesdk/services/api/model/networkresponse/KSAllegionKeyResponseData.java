/*
 * Gson model for the Data payload of the key response: a counter, a residential flag and two key
 * strings, each with a plain getter and setter.
 */
package com.dallanex.kastlesdk.services.api.model.networkresponse;

import com.google.gson.annotations.SerializedName;

public class KSAllegionKeyResponseData {

    /**
     * Counter is a long, so values beyond the int range deserialize intact; if the key is absent
     * it reads as 0.
     */
    @SerializedName(value = "Counter")
    private long Counter;
    /**
     * Primitive boolean, so a missing IsResidential key reads as false and not as unknown.
     */
    @SerializedName(value = "IsResidential")
    private boolean IsResidential;
    @SerializedName(value = "SiteKey")
    private String SiteKey;
    @SerializedName(value = "TempKey")
    private String TempKey;


    public boolean IsResidential() {
        return IsResidential;
    }

    public long getCounter() {
        return Counter;
    }

    public String getSiteKey() {
        return SiteKey;
    }

    public String getTempKey() {
        return TempKey;
    }

    public void setResidential(boolean residential) {
        IsResidential = residential;
    }

    public void setCounter(long counter) {
        Counter = counter;
    }

    public void setSiteKey(String siteKey) {
        SiteKey = siteKey;
    }

    public void setTempKey(String tempKey) {
        TempKey = tempKey;
    }
}
