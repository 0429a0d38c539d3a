/*
 * Ties a building and an InstId to one module, given by module id and module name, as parsed by
 * Gson from JSON.
 */
package com.dallanex.kastlesdk.services.api.model.networkresponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class KSReaderInstSubscriptionNetworkData {
    private Integer id;
    @SerializedName("BuildingId")
    @Expose
    private Integer buildingId;

    @SerializedName("InstId")
    @Expose
    private Integer instId;

    @SerializedName("ModuleId")
    @Expose
    private Integer moduleId;

    @SerializedName("ModuleName")
    @Expose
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
