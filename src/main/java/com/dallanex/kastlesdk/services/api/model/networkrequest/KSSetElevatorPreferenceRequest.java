/*
 * Request body carrying a building id and a floor id, which Gson writes under BuildingId and
 * FloorId.
 */
package com.dallanex.kastlesdk.services.api.model.networkrequest;

import com.google.gson.annotations.SerializedName;

public class KSSetElevatorPreferenceRequest {
    /**
     * Boxed Integer fields let either id stay null; with default Gson settings a null id is left
     * out of the JSON instead of being sent as 0.
     */
    @SerializedName(value = "BuildingId")
    private Integer mBuildingId;

    @SerializedName(value = "FloorId")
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
