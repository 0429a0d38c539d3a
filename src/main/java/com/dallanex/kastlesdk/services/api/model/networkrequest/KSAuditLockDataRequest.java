/*
 * Groups a lock serial, the Major and Minor values, a BuildingOffsetTime and a list of
 * KSLockEventData records into one Gson-mapped JSON object. Each record in the list becomes one
 * element of the LockEventDataList array, with its inner keys set by that class's own annotations.
 */
package com.dallanex.kastlesdk.services.api.model.networkrequest;

import com.dallanex.kastlesdk.services.api.model.request.KSLockEventData;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class KSAuditLockDataRequest {

    /**
     * Major, Minor and BuildingOffsetTime are primitive ints and are sent as 0 when never set.
     */
    @SerializedName("Major")
    private int Major;

    @SerializedName("Minor")
    private int Minor;

    @SerializedName("LockSerial")
    private String LockSerial;

    @SerializedName("BuildingOffsetTime")
    private int BuildingOffsetTime;

    /**
     * The setter stores the caller's list reference and the getter returns that same reference, so
     * later changes to that list still reach the serialized request.
     */
    @SerializedName("LockEventDataList")
    private List<KSLockEventData> LockEventDataList;

    public int getBuildingOffsetTime() {
        return BuildingOffsetTime;
    }

    public List<KSLockEventData> getLockEventDataList() {
        return LockEventDataList;
    }

    public String getLockSerial() {
        return LockSerial;
    }

    public int getMajor() {
        return Major;
    }

    public int getMinor() {
        return Minor;
    }

    public void setBuildingOffsetTime(int buildingOffsetTime) {
        BuildingOffsetTime = buildingOffsetTime;
    }

    public void setLockEventDataList(List<KSLockEventData> lockEventDataList) {
        LockEventDataList = lockEventDataList;
    }

    public void setLockSerial(String lockSerial) {
        LockSerial = lockSerial;
    }

    public void setMajor(int major) {
        Major = major;
    }

    public void setMinor(int minor) {
        Minor = minor;
    }
}
