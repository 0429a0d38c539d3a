package com.dallanex.kastlesdk.storage.database.model;

/**
 * Elevator building entry. Identity comes from buildingId.
 */
public class KSElevatorBuildingData {

    private Integer buildingId;
    private String buildingNumber;
    private boolean isDefaultBuilding = false;

    /**
     * Compares only buildingId. If the other object's id is null the result is false unless it is
     * this same instance, so an instance without an id equals only itself.
     */
    @Override
    public boolean equals(Object obj) {
        boolean isEqual = this == obj;
        if (obj instanceof KSElevatorBuildingData) {
            KSElevatorBuildingData data = (KSElevatorBuildingData) obj;
            if (data.buildingId != null) {
                isEqual = data.buildingId.equals(this.buildingId);
            }
        }

        return isEqual;
    }

    public Integer getBuildingId() {
        return buildingId;
    }

    public String getBuildingNumber() {
        return buildingNumber;
    }

    /**
     * Uses identity hashing when buildingId is null, matching the rule that such instances are
     * unequal to all others.
     */
    @Override
    public int hashCode() {
        return buildingId != null ? buildingId.hashCode() : super.hashCode();
    }

    public boolean isDefaultBuilding() {
        return isDefaultBuilding;
    }

    public void setBuildingId(Integer buildingId) {
        this.buildingId = buildingId;
    }

    public void setBuildingNumber(String buildingNumber) {
        this.buildingNumber = buildingNumber;
    }

    public void setDefaultBuilding(boolean defaultBuilding) {
        isDefaultBuilding = defaultBuilding;
    }

}
