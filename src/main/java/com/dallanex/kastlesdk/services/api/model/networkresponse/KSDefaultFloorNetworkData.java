/*
 * Holds three boxed identifiers that Gson parses from the keys BuildingId, DefaultDownFloorId and
 * FloorId. Each stays null when its key is absent, and the accessors only read or replace the
 * stored value.
 */
package com.dallanex.kastlesdk.services.api.model.networkresponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class KSDefaultFloorNetworkData {
    @SerializedName("BuildingId")
    @Expose
    private Integer BuildingId;

    /**
     * DefaultDownFloorId and FloorId are independent keys; neither is derived from the other here.
     */
    @SerializedName("DefaultDownFloorId")
    @Expose
    private Integer defaultDownFloorId;

    @SerializedName("FloorId")
    @Expose
    private Integer FloorId;

    public Integer getBuildingId() {
        return BuildingId;
    }

    public Integer getDefaultDownFloorId() {
        return defaultDownFloorId;
    }

    public Integer getFloorId() {
        return FloorId;
    }

    public void setBuildingId(Integer buildingId) {
        BuildingId = buildingId;
    }

    public void setDefaultDownFloorId(Integer defaultDownFloorId) {
        this.defaultDownFloorId = defaultDownFloorId;
    }

    public void setFloorId(Integer floorId) {
        FloorId = floorId;
    }
}
