/*
 * Result of saving an elevator floor preference: one KSElevatorBuilding and a success message,
 * each null until set.
 */
package com.dallanex.kastlesdk.services.api.model.response;

/**
 * Data of a saved elevator floor preference.
 */
public class KSSetElevatorFloorPreferenceData {
    /**
     * Holds a single building, whereas KSElevatorFloorPreferences holds a list of them.
     */
    private KSElevatorBuilding elevatorBuilding;
    private String successMessage;

    public KSElevatorBuilding getElevatorBuilding() {
        return elevatorBuilding;
    }

    public void setElevatorBuilding(KSElevatorBuilding elevatorBuilding) {
        this.elevatorBuilding = elevatorBuilding;
    }

    public String getSuccessMessage() {
        return successMessage;
    }

    public void setSuccessMessage(String successMessage) {
        this.successMessage = successMessage;
    }
}
