package com.dallanex.kastlesdk.services.api.model.networkresponse;

import serialization.JsonKey;

public class KSDeviceAttribute {

    /**
     * Primitive int, so an absent AttributeID reads as 0, the same as an explicit 0.
     */
    @JsonKey("AttributeID")
    private int AttributeID;

    @JsonKey("AttributeValue")
    private String AttributeValue;

    public int getAttributeID() {
        return AttributeID;
    }

    public String getAttributeValue() {
        return AttributeValue;
    }

    public void setAttributeID(int attributeID) {
        AttributeID = attributeID;
    }

    public void setAttributeValue(String attributeValue) {
        AttributeValue = attributeValue;
    }
}
