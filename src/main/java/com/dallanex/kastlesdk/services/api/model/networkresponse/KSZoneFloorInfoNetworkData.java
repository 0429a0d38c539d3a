/*
 * Gson model for one entry of the FloorDetailsList array, tying a floor id, number and description
 * to the id of its building.
 */
package com.dallanex.kastlesdk.services.api.model.networkresponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class KSZoneFloorInfoNetworkData {

    /**
     * All ids are boxed Integers, so a missing key gives null, and unboxing that null into an int
     * throws NullPointerException.
     */
    @Expose
    @SerializedName("BuildingId")
    private Integer mBuildingId;

    @Expose
    @SerializedName("FloorDesc")
    private String mFloorDesc;

    @Expose
    @SerializedName("FloorID")
    private Integer mFloorID;

    /**
     * This key starts lower-case, unlike the others, and matching is case-sensitive, so a reply
     * sending FloorNumber leaves this field null.
     */
    @Expose
    @SerializedName("floorNumber")
    private Integer mFloorNumber;

    public Integer getBuildingId() {
        return mBuildingId;
    }

    public String getFloorDesc() {
        return mFloorDesc;
    }

    public Integer getFloorID() {
        return mFloorID;
    }

    public Integer getFloorNumber() {
        return mFloorNumber;
    }

    public void setBuildingId(Integer buildingId) {
        mBuildingId = buildingId;
    }

    public void setFloorDesc(String floorDesc) {
        mFloorDesc = floorDesc;
    }

    public void setFloorID(Integer floorID) {
        mFloorID = floorID;
    }

    public void setFloorNumber(Integer floorNumber) {
        mFloorNumber = floorNumber;
    }
}
