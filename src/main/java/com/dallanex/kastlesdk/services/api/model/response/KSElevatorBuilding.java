/*
 * Describes one building with its floors and its default and default-down floors. Identity for
 * equals and hashCode rests on buildingId alone, so sets and maps treat two instances with the
 * same id as one, whatever their other fields hold.
 */
package com.dallanex.kastlesdk.services.api.model.response;

import java.util.List;

public class KSElevatorBuilding {
    private Integer buildingId;
    private String buildingNumber;
    private KSElevatorFloor defaultFloor;
    private KSElevatorFloor defaultDownFloor;
    private boolean defaultBuilding;
    private List<KSElevatorFloor> elevatorFloorList;

    @Override
    public boolean equals(Object obj) {
        // The result is true only when the other object is a KSElevatorBuilding whose buildingId
        // is non-null and equals this one's. A null id on the other object returns false before
        // any comparison is made.
        if(obj instanceof KSElevatorBuilding){
            KSElevatorBuilding building = ((KSElevatorBuilding)obj);

            if( building.buildingId == null) {
                return false;
            }

            return building.buildingId.equals(this.buildingId);
        }
        return false;
    }

    public Integer getBuildingId() {
        return buildingId;
    }

    public String getBuildingNumber() {
        return buildingNumber;
    }

    public KSElevatorFloor getDefaultDownFloor() {
        return defaultDownFloor;
    }

    public KSElevatorFloor getDefaultFloor() {
        return defaultFloor;
    }

    public List<KSElevatorFloor> getElevatorFloorList() {
        return elevatorFloorList;
    }

    @Override
    public int hashCode() {
        // With an id, the hash is the id's hash, so every building with id 7 hashes alike. Without
        // an id it falls back to Object's identity hash, which fits equals never matching such an
        // instance.
        if(buildingId != null) {
            return buildingId.hashCode();
        }

        return super.hashCode();
    }

    public boolean isDefaultBuilding() {
        return defaultBuilding;
    }

    public void setBuildingId(Integer buildingId) {
        this.buildingId = buildingId;
    }

    public void setBuildingNumber(String buildingNumber) {
        this.buildingNumber = buildingNumber;
    }

    public void setDefaultBuilding(boolean defaultBuilding){
        this.defaultBuilding = defaultBuilding;
    }

    public void setDefaultDownFloor(KSElevatorFloor defaultDownFloor){
        this.defaultDownFloor = defaultDownFloor;
    }

    public void setDefaultFloor(KSElevatorFloor defaultFloor){
        this.defaultFloor = defaultFloor;
    }

    public void setElevatorFloorList(List<KSElevatorFloor> elevatorFloorList){
        this.elevatorFloorList = elevatorFloorList;
    }
}
