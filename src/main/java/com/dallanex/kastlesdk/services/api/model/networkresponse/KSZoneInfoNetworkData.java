/*
 * Gson model for one zone in the BuildingZonesList array: its id and name, the building it belongs
 * to, a favourite flag, an occupancy count and the floors it covers. Every value is boxed or a
 * reference, so any key missing from the reply leaves null.
 */
package com.dallanex.kastlesdk.services.api.model.networkresponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class KSZoneInfoNetworkData {


    /**
     * The key here is BuildingID with capital ID, unlike BuildingId in the building and
     * floor-details models.
     */
    @Expose
    @SerializedName("BuildingID")
    private Integer mBuildingID;

    /**
     * Stays null, not empty, when the Floors key is missing.
     */
    @Expose
    @SerializedName("Floors")
    private List<KSZoneFloorNetworkData> mFloors = null;

    @Expose
    @SerializedName("IsFavorite")
    private Boolean mIsFavorite;

    @Expose
    @SerializedName("ZoneBuildingDescription")
    private String mZoneBuildingDescription;

    /**
     * The zone id and name come from the NCZoneID and NCZoneName keys, while the accessors are
     * getZoneID and getZoneName.
     */
    @Expose
    @SerializedName("NCZoneID")
    private Integer mZoneID;

    @Expose
    @SerializedName("NCZoneName")
    private String mZoneName;

    /**
     * Read and written through getZoneOccupancy and setZoneOccupancy, not under the OccupancyCount
     * name.
     */
    @Expose
    @SerializedName("OccupancyCount")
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

    /**
     * Returns a Boolean that is null when IsFavorite is absent, so using it directly in an if
     * throws NullPointerException. Comparing with Boolean.TRUE treats null as false.
     */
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
