package com.dallanex.kastlesdk.services.api.model.networkresponse;

import dh.a_2;
import dh.c_2;

/**
 * Floor entry held in a zone's Floors list. Both fields are reference types and may be null.
 */
public class KSZoneFloorNetworkData {


    @a_2
    @c_2("FloorID")
    private Integer mFloorID;

    @a_2
    @c_2("ZoneFloorDescription")
    private String mZoneFloorDescription;

    public Integer getFloorID() {
        return mFloorID;
    }

    public String getZoneFloorDescription() {
        return mZoneFloorDescription;
    }

    public void setFloorID(Integer floorID) {
        mFloorID = floorID;
    }

    public void setZoneFloorDescription(String zoneFloorDescription) {
        mZoneFloorDescription = zoneFloorDescription;
    }

}
