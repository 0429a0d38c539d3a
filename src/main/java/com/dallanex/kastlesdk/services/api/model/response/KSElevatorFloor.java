/*
 * Plain holder for one floor's label, code, id, number and two default flags. The numeric fields
 * are Integer and stay null when unset, while the flags default to false.
 */
package com.dallanex.kastlesdk.services.api.model.response;

public class KSElevatorFloor {
    private String buttonLabel;
    private String floorCode;
    private Integer floorId;
    private Integer floorNumber;
    /**
     * The two flags are set independently. Nothing here stops a floor from being marked both
     * default and default-down, or keeps the flags in step with the default floors a
     * KSElevatorBuilding holds.
     */
    private boolean defaultFloor;
    private boolean defaultDownFloor;

    public String getButtonLabel() {
        return buttonLabel;
    }

    public String getFloorCode() {
        return floorCode;
    }

    public Integer getFloorId() {
        return floorId;
    }

    public Integer getFloorNumber() {
        return floorNumber;
    }

    public boolean isDefaultDownFloor() {
        return defaultDownFloor;
    }

    public boolean isDefaultFloor() {
        return defaultFloor;
    }

    public void setButtonLabel(String buttonLabel) {
        this.buttonLabel = buttonLabel;
    }

    public void setDefaultDownFloor(boolean defaultDownFloor){
        this.defaultDownFloor = defaultDownFloor;
    }

    public void setDefaultFloor(boolean defaultFloor){
        this.defaultFloor = defaultFloor;
    }

    public void setFloorCode(String floorCode){
        this.floorCode = floorCode;
    }

    public void setFloorId(Integer floorId){
        this.floorId = floorId;
    }

    public void setFloorNumber(Integer floorNumber){
        this.floorNumber = floorNumber;
    }
}
