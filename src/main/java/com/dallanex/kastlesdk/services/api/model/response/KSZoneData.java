/*
 * Result data for the user's zones, kept as three separate lists: zone info, building info and
 * floor info. Nothing here links the entries of one list to those of another. Each list stays null
 * until its setter runs, and each setter keeps the caller's own list, so later changes to that
 * list show here.
 */
package com.dallanex.kastlesdk.services.api.model.response;

import java.util.List;
import com.dallanex.kastlesdk.services.api.model.networkresponse.KSZoneBuildingInfoNetworkData;
import com.dallanex.kastlesdk.services.api.model.networkresponse.KSZoneFloorInfoNetworkData;
import com.dallanex.kastlesdk.services.api.model.networkresponse.KSZoneInfoNetworkData;

/**
 * The user's zones: buildings, their zones and floors.
 */
public class KSZoneData {
    /**
     * Despite its building prefix, this list holds KSZoneInfoNetworkData, the zone entries, not
     * the building entries.
     */
    private List<KSZoneInfoNetworkData> buildingZoneInfoList;
    private List<KSZoneBuildingInfoNetworkData> buildingInfoList;
    /**
     * The floor entries form one flat list and are not nested under their buildings.
     */
    private List<KSZoneFloorInfoNetworkData> buildingFloorInfoList;

    public List<KSZoneInfoNetworkData> getBuildingZoneInfoList() {
        return buildingZoneInfoList;
    }

    public void setBuildingZoneInfoList(List<KSZoneInfoNetworkData> buildingZoneInfoList) {
        this.buildingZoneInfoList = buildingZoneInfoList;
    }

    public List<KSZoneBuildingInfoNetworkData> getBuildingInfoList() {
        return buildingInfoList;
    }

    public void setBuildingInfoList(List<KSZoneBuildingInfoNetworkData> buildingInfoList) {
        this.buildingInfoList = buildingInfoList;
    }

    public List<KSZoneFloorInfoNetworkData> getBuildingFloorInfoList() {
        return buildingFloorInfoList;
    }

    public void setBuildingFloorInfoList(List<KSZoneFloorInfoNetworkData> buildingFloorInfoList) {
        this.buildingFloorInfoList = buildingFloorInfoList;
    }
}
