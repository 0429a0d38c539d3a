package com.dallanex.kastlesdk.services.api.model.networkresponse;

import dh.a_2;
import dh.c_2;

import java.util.List;

/**
 * One zone, which carries its own list of KSZoneFloorNetworkData floors.
 */
public class KSZoneInfoNetworkData {


    /**
     * Spelled "BuildingID" here but "BuildingId" in the building and floor classes.
     */
    @a_2
    @c_2("BuildingID")
    private Integer mBuildingID;

    @a_2
    @c_2("Floors")
    private List<KSZoneFloorNetworkData> mFloors = null;

    /**
     * Boxed, so isFavorite can return null, and using the result directly in an if then throws
     * NullPointerException.
     */
    @a_2
    @c_2("IsFavorite")
    private Boolean mIsFavorite;

    @a_2
    @c_2("ZoneBuildingDescription")
    private String mZoneBuildingDescription;

    /**
     * Zone id and name come from the "NCZone" strings, and the occupancy count is read through
     * getZoneOccupancy.
     */
    @a_2
    @c_2("NCZoneID")
    private Integer mZoneID;

    @a_2
    @c_2("NCZoneName")
    private String mZoneName;

    @a_2
    @c_2("OccupancyCount")
    private Integer mOccupancyCount;

    public Integer getBuildingID() {
        return mBuildingID;
    }

    public List<KSZoneFloorNetworkData> getFloors() {
        return mFloors;
    }

    public String getZoneBuildingDescription() {
        return mZoneBuildingDescription;
    }

    public Integer getZoneID() {
        return mZoneID;
    }

    public String getZoneName() {
        return mZoneName;
    }

    public Integer getZoneOccupancy() {
        return mOccupancyCount;
    }

    public Boolean isFavorite() {
        return mIsFavorite;
    }

    public void setBuildingID(Integer buildingID) {
        mBuildingID = buildingID;
    }

    public void setFavorite(Boolean favorite) {
        mIsFavorite = favorite;
    }

    public void setFloors(List<KSZoneFloorNetworkData> floors) {
        mFloors = floors;
    }

    public void setZoneBuildingDescription(String zoneBuildingDescription) {
        mZoneBuildingDescription = zoneBuildingDescription;
    }

    public void setZoneID(Integer zoneID) {
        mZoneID = zoneID;
    }

    public void setZoneName(String zoneName) {
        mZoneName = zoneName;
    }

    public void setZoneOccupancy(Integer zoneOccupancy) {
        mOccupancyCount = zoneOccupancy;
    }
}
