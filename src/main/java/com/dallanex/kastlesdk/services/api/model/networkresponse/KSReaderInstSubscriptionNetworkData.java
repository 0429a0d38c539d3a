package com.dallanex.kastlesdk.services.api.model.networkresponse;

import serialization.ExposedField;
import serialization.JsonKey;

/**
 * Module subscription tied to a building and an instId.
 */
public class KSReaderInstSubscriptionNetworkData {
    private Integer id;
    @JsonKey("BuildingId")
    @ExposedField
    private Integer buildingId;

    @JsonKey("InstId")
    @ExposedField
    private Integer instId;

    @JsonKey("ModuleId")
    @ExposedField
    private Integer moduleId;

    @JsonKey("ModuleName")
    @ExposedField
    private String moduleName;

    public Integer getBuildingId() {
        return buildingId;
    }

    public Integer getId() {
        return id;
    }

    public Integer getInstId() {
        return instId;
    }

    public Integer getModuleId() {
        return moduleId;
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setBuildingId(Integer buildingId) {
        this.buildingId = buildingId;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setInstId(Integer instId) {
        this.instId = instId;
    }

    public void setModuleId(Integer moduleId) {
        this.moduleId = moduleId;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }
}
