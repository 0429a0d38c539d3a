package com.dallanex.kastlesdk.services.api.model.networkresponse;

import dh.c_2;

public class KSAllegionKeyResponseData {

    /**
     * Counter and IsResidential are primitives. When unset they read 0 and false, which cannot be
     * told apart from real zero or false values.
     */
    @c_2(value = "Counter")
    private long Counter;
    @c_2(value = "IsResidential")
    private boolean IsResidential;
    @c_2(value = "SiteKey")
    private String SiteKey;
    @c_2(value = "TempKey")
    private String TempKey;


    /**
     * The getter name is capitalised; the matching setter is setResidential.
     */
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
