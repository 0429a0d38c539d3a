/*
 * Holds two lists parsed by Gson: reader details from ReaderDetailsList and building locations
 * from BuildingLocationList.
 */
package com.dallanex.kastlesdk.services.api.model.networkresponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class KSNonBleReadersNetworkData {
    @SerializedName("ReaderDetailsList")
    @Expose
    private List<KSReaderNetworkData> nonBleReadersList = null;

    @SerializedName("BuildingLocationList")
    @Expose
    private List<KSBuildingLocationNetworkData> buildingLocations = null;

    public List<KSBuildingLocationNetworkData> getBuildingLocations() {
        return buildingLocations;
    }

    public List<KSReaderNetworkData> getNonBleReadersList() {
        return nonBleReadersList;
    }

    public void setBuildingLocations(List<KSBuildingLocationNetworkData> buildingLocations) {
        this.buildingLocations = buildingLocations;
    }

    public void setNonBleReadersList(List<KSReaderNetworkData> nonBleReadersList) {
        this.nonBleReadersList = nonBleReadersList;
    }
}
