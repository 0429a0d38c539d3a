package com.dallanex.kastlesdk.services.api.model.networkresponse;

import serialization.ExposedField;
import serialization.JsonKey;

public class KSEnterpriseSubscriptionNetworkData {
    private int id;

    @JsonKey("EnterpriseId")
    @ExposedField
    private Integer enterpriseId;

    /**
     * moduleId and moduleName are read from separate keys; nothing here checks one against the
     * other.
     */
    @JsonKey("ModuleId")
    @ExposedField
    private Integer moduleId;
    @JsonKey("ModuleName")
    @ExposedField
    private String moduleName;

    public Integer getEnterpriseId() {
        return enterpriseId;
    }

    public int getId() {
        return id;
    }

    public Integer getModuleId() {
        return moduleId;
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setEnterpriseId(Integer enterpriseId) {
        this.enterpriseId = enterpriseId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setModuleId(Integer moduleId) {
        this.moduleId = moduleId;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }
}
