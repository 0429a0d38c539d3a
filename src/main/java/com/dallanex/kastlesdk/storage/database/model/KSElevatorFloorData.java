/*
 * A plain holder for one elevator floor: building id, button label, elevator type, floor code, id
 * and number, plus two default-floor flags. The numeric fields are boxed Integers that start as
 * null until set, while the flags start as false. No equals or hashCode is defined, so two
 * instances compare by identity.
 */
package com.dallanex.kastlesdk.storage.database.model;

public class KSElevatorFloorData {

    /**
     * Boxed, so the getter can return null. Unboxing that result into an int throws a
     * NullPointerException.
     */
    private Integer buildingId;

    private String buttonLabel;

    private Integer elevatorType;

    private String floorCode;

    private Integer floorId;

    private Integer floorNumber;

    /**
     * Stays false unless setDefaultFloor is called.
     */
    private boolean isDefaultFloor = false;

    /**
     * Independent of isDefaultFloor; both may be true at once, since neither setter touches the
     * other.
     */
    private boolean isDefaultDownFloor = false;

    public Integer getBuildingId() {
        return buildingId;
    }

    public String getButtonLabel() {
        return buttonLabel;
    }

    public Integer getElevatorType() {
        return elevatorType;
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
        return isDefaultDownFloor;
    }

    public boolean isDefaultFloor() {
        return isDefaultFloor;
    }

    public void setBuildingId(Integer buildingId) {
        this.buildingId = buildingId;
    }

    public void setButtonLabel(String buttonLabel) {
        this.buttonLabel = buttonLabel;
    }

    public void setDefaultDownFloor(boolean defaultDownFloor) {
        isDefaultDownFloor = defaultDownFloor;
    }

    public void setDefaultFloor(boolean defaultFloor) {
        isDefaultFloor = defaultFloor;
    }

    public void setElevatorType(Integer elevatorType) {
        this.elevatorType = elevatorType;
    }

    public void setFloorCode(String floorCode) {
        this.floorCode = floorCode;
    }

    public void setFloorId(Integer floorId) {
        this.floorId = floorId;
    }

    public void setFloorNumber(Integer floorNumber) {
        this.floorNumber = floorNumber;
    }
}
