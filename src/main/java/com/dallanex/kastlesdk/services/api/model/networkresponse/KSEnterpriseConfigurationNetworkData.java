package com.dallanex.kastlesdk.services.api.model.networkresponse;

import serialization.ExposedField;
import serialization.JsonKey;

/**
 * One id/value pair. The value is always a string, so callers convert it according to propertyId.
 */
public class KSEnterpriseConfigurationNetworkData {

    @JsonKey("PropertyId")
    @ExposedField
    private Integer propertyId;

    @JsonKey("PropertyValue")
    @ExposedField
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
