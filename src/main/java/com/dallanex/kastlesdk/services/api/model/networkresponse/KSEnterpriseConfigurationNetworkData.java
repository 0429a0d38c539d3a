/*
 * Holds one enterprise configuration entry: a boxed property id and its value kept as raw text.
 * Nothing here converts the value to another type, so readers must parse it themselves.
 */
package com.dallanex.kastlesdk.services.api.model.networkresponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class KSEnterpriseConfigurationNetworkData {

    @SerializedName("PropertyId")
    @Expose
    private Integer propertyId;

    @SerializedName("PropertyValue")
    @Expose
    private String propertyValue;

    public Integer getPropertyId() {
        return propertyId;
    }

    public String getPropertyValue() {
        return propertyValue;
    }

    public void setPropertyId(Integer propertyId) {
        this.propertyId = propertyId;
    }

    public void setPropertyValue(String propertyValue) {
        this.propertyValue = propertyValue;
    }
}
