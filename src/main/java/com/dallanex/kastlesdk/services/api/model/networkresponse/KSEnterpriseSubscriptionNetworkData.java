/*
 * Links an enterprise id to one module, given by module id and module name, as parsed by Gson from
 * JSON.
 */
package com.dallanex.kastlesdk.services.api.model.networkresponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class KSEnterpriseSubscriptionNetworkData {
    private int id;

    @SerializedName("EnterpriseId")
    @Expose
    private Integer enterpriseId;

    @SerializedName("ModuleId")
    @Expose
    private Integer moduleId;
    @SerializedName("ModuleName")
    @Expose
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
