package com.dallanex.kastlesdk.services.api.model.networkresponse;

import dh.a_2;
import dh.c_2;

public class KSZoneDataNetworkResponse extends KSBaseNetworkResponse {

    /**
     * Null until set rather than an empty object, so check it before use.
     */
    @a_2
    @c_2("Data")
    private KSZoneDetailNetworkData mData;

    public KSZoneDetailNetworkData getData() {
        return mData;
    }

    public void setData(KSZoneDetailNetworkData data) {
        mData = data;
    }
}
