/*
 * Gson model for one floor inside a zone's Floors array, pairing the floor id with that zone's
 * description of the floor. The id can be matched against FloorID in the floor details list.
 */
package com.dallanex.kastlesdk.services.api.model.networkresponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class KSZoneFloorNetworkData {


    @Expose
    @SerializedName("FloorID")
    private Integer mFloorID;

    @Expose
    @SerializedName("ZoneFloorDescription")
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
