package com.dallanex.kastlesdk.services.api.model.networkresponse;

import serialization.ExposedField;
import serialization.JsonKey;

public class KSDefaultFloorNetworkData {
    @JsonKey("BuildingId")
    @ExposedField
    private Integer BuildingId;

    @JsonKey("DefaultDownFloorId")
    @ExposedField
    private Integer defaultDownFloorId;

    @JsonKey("FloorId")
    @ExposedField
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
