package com.dallanex.kastlesdk.services.api.model.response;

import java.util.List;

/**
 * The buildings with their elevator floors and the user's default floor.
 */
public class KSElevatorFloorPreferences {
    private List<KSElevatorBuilding> elevatorBuildings;

    public List<KSElevatorBuilding> getElevatorBuildings() {
        return elevatorBuildings;
    }

    public void setElevatorBuildings(List<KSElevatorBuilding> elevatorBuildings) {
        this.elevatorBuildings = elevatorBuildings;
    }
}
