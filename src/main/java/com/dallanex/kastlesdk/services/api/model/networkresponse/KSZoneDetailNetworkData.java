/*
 * Holds three flat lists from a zone reply (zones, buildings and floors), each filled by Gson from
 * its own JSON array. Linking a zone or floor to its building means matching the building id
 * values across the separate lists.
 */
package com.dallanex.kastlesdk.services.api.model.networkresponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class KSZoneDetailNetworkData {


    /**
     * Each list stays null, not empty, when its key is missing from the reply, so it must be
     * checked before iterating.
     */
    @Expose
    @SerializedName("BuildingZonesList")
    private List<KSZoneInfoNetworkData> mBuildingZonesList = null;

    @Expose
    @SerializedName("BuildingDetailsList")
    private List<KSZoneBuildingInfoNetworkData> mBuildingInfoList = null;

    @Expose
    @SerializedName("FloorDetailsList")
    private List<KSZoneFloorInfoNetworkData> mBuildingFloorList = null;

    /**
     * Getter names follow the JSON keys, not the fields: getBuildingDetailsList returns
     * mBuildingInfoList, and getFloorDetailsList returns mBuildingFloorList.
     */
    public List<KSZoneBuildingInfoNetworkData> getBuildingDetailsList() {
        return mBuildingInfoList;
    }

    public List<KSZoneInfoNetworkData> getBuildingZonesList() {
        return mBuildingZonesList;
    }

    public List<KSZoneFloorInfoNetworkData> getFloorDetailsList() {
        return mBuildingFloorList;
    }

    public void setBuildingDetailsList(List<KSZoneBuildingInfoNetworkData> buildingDetailsList) {
        mBuildingInfoList = buildingDetailsList;
    }

    public void setBuildingZonesList(List<KSZoneInfoNetworkData> buildingZonesList) {
        mBuildingZonesList = buildingZonesList;
    }

    public void setFloorDetailsList(List<KSZoneFloorInfoNetworkData> floorDetailsList) {
        mBuildingFloorList = floorDetailsList;
    }
}
