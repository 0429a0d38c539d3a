/*
 * Describes one building's elevator details as parsed by Gson: a boxed building id, a building
 * number kept as text, and a nested KSElevatorFloorNetworkData read from the FloorDetails key.
 */
package com.dallanex.kastlesdk.services.api.model.networkresponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class KSElevatorDetailNetworkData {

    @SerializedName("BuildingId")
    @Expose
    private Integer BuildingId;

    @SerializedName("BuildingNumber")
    @Expose
    private String BuildingNumber;

    /**
     * A single nested object, not a list. Gson fails the parse if FloorDetails arrives as a JSON
     * array, and leaves this field null if the key is absent.
     */
    @SerializedName("FloorDetails")
    @Expose
    private KSElevatorFloorNetworkData floorDetails;

    public Integer getBuildingId() {
        return BuildingId;
    }

    public String getBuildingNumber() {
        return BuildingNumber;
    }

    public KSElevatorFloorNetworkData getFloorDetails() {
        return floorDetails;
    }

    public void setBuildingId(Integer buildingId) {
        BuildingId = buildingId;
    }

    public void setBuildingNumber(String buildingNumber) {
        BuildingNumber = buildingNumber;
    }

    public void setFloorDetails(KSElevatorFloorNetworkData floorDetails) {
        this.floorDetails = floorDetails;
    }
}
