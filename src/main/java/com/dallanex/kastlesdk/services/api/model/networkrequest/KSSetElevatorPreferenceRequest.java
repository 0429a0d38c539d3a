package com.dallanex.kastlesdk.services.api.model.networkrequest;

import dh.c_2;

/**
 * Building and floor ids are boxed, so an unset id stays null rather than 0.
 */
public class KSSetElevatorPreferenceRequest {
    @c_2(value = "BuildingId")
    private Integer mBuildingId;

    @c_2(value = "FloorId")
    private Integer mFloorId;

    public Integer getBuildingId() {
        return mBuildingId;
    }

    public Integer getFloorId() {
        return mFloorId;
    }

    public void setBuildingId(Integer pbuildingId) {
        mBuildingId = pbuildingId;
    }

    public void setFloorId(Integer pfloorId) {
        mFloorId = pfloorId;
    }
}
