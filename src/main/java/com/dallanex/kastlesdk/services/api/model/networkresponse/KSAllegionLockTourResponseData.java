package com.dallanex.kastlesdk.services.api.model.networkresponse;

import com.dallanex.kastlesdk.services.api.model.response.KSAllegionLockTour;

import dh.c_2;

import java.util.List;

/**
 * Deprecated data block. Every field starts null, and the lock tour list is set to null
 * explicitly.
 */
@Deprecated
public class KSAllegionLockTourResponseData {


    @c_2(value = "SiteKey")
    private String SiteKey;

    @c_2(value = "TempKey")
    private String TempKey;

    @c_2(value = "AllegionLockTourList")
    private List<KSAllegionLockTour> AllegionLockTourList = null;

    public String getTempKey() {
        return TempKey;
    }

    public void setTempKey(String tempKey) {
        TempKey = tempKey;
    }
}
