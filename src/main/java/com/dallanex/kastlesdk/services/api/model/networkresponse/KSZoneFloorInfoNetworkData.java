package com.dallanex.kastlesdk.services.api.model.networkresponse;

import dh.a_2;
import dh.c_2;

/**
 * Floor row that points back to its building through mBuildingId. Every field is a boxed or
 * reference type and may be null.
 */
public class KSZoneFloorInfoNetworkData {

    @a_2
    @c_2("BuildingId")
    private Integer mBuildingId;

    @a_2
    @c_2("FloorDesc")
    private String mFloorDesc;

    @a_2
    @c_2("FloorID")
    private Integer mFloorID;

    /**
     * This string alone starts lower-case; its casing differs from the other strings in the class.
     */
    @a_2
    @c_2("floorNumber")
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
