/*
 * Deprecated Data payload holding a site key, a temp key and a list of lock tour entries, each
 * mapped by Gson from its JSON key.
 */
package com.dallanex.kastlesdk.services.api.model.networkresponse;

import com.dallanex.kastlesdk.services.api.model.response.KSAllegionLockTour;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@Deprecated
public class KSAllegionLockTourResponseData {


    @SerializedName(value = "SiteKey")
    private String SiteKey;

    @SerializedName(value = "TempKey")
    private String TempKey;

    /**
     * Only TempKey has accessors here; Gson sets SiteKey and this list through reflection, and the
     * class offers no getter or setter for them.
     */
    @SerializedName(value = "AllegionLockTourList")
    private List<KSAllegionLockTour> AllegionLockTourList = null;

    public String getTempKey() {
        return TempKey;
    }

    public void setTempKey(String tempKey) {
        TempKey = tempKey;
    }
}
