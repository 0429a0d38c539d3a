/*
 * Holds one elevator floor entry parsed by Gson, as nested under FloorDetails in
 * KSElevatorDetailNetworkData. Labels and codes are kept as Strings, while ids, floor numbers and
 * the elevator type are boxed Integers that stay null when absent. The class only stores these
 * values and gives none of them a meaning.
 */
package com.dallanex.kastlesdk.services.api.model.networkresponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class KSElevatorFloorNetworkData {

    @SerializedName("ButtonLabel")
    @Expose
    private String ButtonLabel;

    @SerializedName("ElevatorType")
    @Expose
    private Integer ElevatorType;

    /**
     * FloorCode (text) and FloorNumber (Integer) come from separate keys; neither is derived from
     * the other, so they can disagree.
     */
    @SerializedName("FloorCode")
    @Expose
    private String FloorCode;

    @SerializedName("FloorId")
    @Expose
    private Integer FloorId;

    @SerializedName("FloorNumber")
    @Expose
    private Integer FloorNumber;

    public String getButtonLabel() {
        return ButtonLabel;
    }

    public Integer getElevatorType() {
        return ElevatorType;
    }

    public String getFloorCode() {
        return FloorCode;
    }

    public Integer getFloorId() {
        return FloorId;
    }

    public Integer getFloorNumber() {
        return FloorNumber;
    }

    public void setButtonLabel(String buttonLabel) {
        ButtonLabel = buttonLabel;
    }

    public void setElevatorType(Integer elevatorType) {
        ElevatorType = elevatorType;
    }

    public void setFloorCode(String floorCode) {
        FloorCode = floorCode;
    }

    public void setFloorId(Integer floorId) {
        FloorId = floorId;
    }

    public void setFloorNumber(Integer floorNumber) {
        FloorNumber = floorNumber;
    }
}
