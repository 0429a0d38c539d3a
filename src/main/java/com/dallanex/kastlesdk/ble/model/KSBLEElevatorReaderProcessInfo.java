/*
 * Plain holder with a getter and setter per field and no logic. The reader, building and floor ids
 * are boxed Integers and may be null.
 */
package com.dallanex.kastlesdk.ble.model;

/**
 * When an elevator reader was last processed, and for which building and floor.
 */
public class KSBLEElevatorReaderProcessInfo {
    private Integer readerId;
    private Integer buildingId;
    private Integer floorId;
    private String floorButtonLabel;
    /**
     * Primitive long, so it reads 0 until setProcessTime is called.
     */
    private long processTime;

    public Integer getReaderId() {
        return readerId;
    }

    public void setReaderId(Integer readerId) {
        this.readerId = readerId;
    }

    public Integer getBuildingId() {
        return buildingId;
    }

    public void setBuildingId(Integer buildingId) {
        this.buildingId = buildingId;
    }

    public Integer getFloorId() {
        return floorId;
    }

    public void setFloorId(Integer floorId) {
        this.floorId = floorId;
    }

    public String getFloorButtonLabel() {
        return floorButtonLabel;
    }

    public void setFloorButtonLabel(String floorButtonLabel) {
        this.floorButtonLabel = floorButtonLabel;
    }

    public long getProcessTime() {
        return processTime;
    }

    public void setProcessTime(long processTime) {
        this.processTime = processTime;
    }
}
