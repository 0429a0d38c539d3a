/*
 * Gson model for one building in a zone reply, whose identity is its BuildingId. equals and
 * hashCode both key on that id, so hash-based collections treat two objects with the same id as
 * one entry, whatever their address or number.
 */
package com.dallanex.kastlesdk.services.api.model.networkresponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class KSZoneBuildingInfoNetworkData {

    @Expose
    @SerializedName("BuildingAddress")
    private String mBuildingAddress;

    @Expose
    @SerializedName("BuildingId")
    private Integer mBuildingId;

    @Expose
    @SerializedName("BuildingNumber")
    private String mBuildingNumber;

    @Override
    public boolean equals(Object o) {

        // Equal when both are the same object or both carry the same non-null id: ids 7 and 7
        // match, while two objects with null ids match only when they are the same instance.
        if (o instanceof KSZoneBuildingInfoNetworkData) {
            return o == this || (mBuildingId != null && mBuildingId.equals(((KSZoneBuildingInfoNetworkData) o).getBuildingId()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Falls back to the identity hash for a null id, which agrees with equals because null-id
        // objects equal only themselves.
        if (mBuildingId != null) {
            return mBuildingId.hashCode();
        }
        else {
            return super.hashCode();
        }
    }

    public String getBuildingAddress() {
        return mBuildingAddress;
    }

    public Integer getBuildingId() {
        return mBuildingId;
    }

    public String getBuildingNumber() {
        return mBuildingNumber;
    }

    public void setBuildingAddress(String buildingAddress) {
        mBuildingAddress = buildingAddress;
    }

    /**
     * Changing the id while the object is stored in a HashSet, or used as a HashMap key, changes
     * its hash, so that collection will no longer find it.
     */
    public void setBuildingId(Integer buildingId) {
        mBuildingId = buildingId;
    }

    public void setBuildingNumber(String buildingNumber) {
        mBuildingNumber = buildingNumber;
    }
}
