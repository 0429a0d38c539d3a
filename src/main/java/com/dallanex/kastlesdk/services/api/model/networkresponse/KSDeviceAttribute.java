/*
 * Pairs a numeric attribute id with its text value, both bound by Gson to JSON keys of the same
 * name.
 */
package com.dallanex.kastlesdk.services.api.model.networkresponse;

import com.google.gson.annotations.SerializedName;

public class KSDeviceAttribute {

    /**
     * Primitive int, so a missing AttributeID reads as 0, not null.
     */
    @SerializedName("AttributeID")
    private int AttributeID;

    @SerializedName("AttributeValue")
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
