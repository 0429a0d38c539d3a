package com.dallanex.kastlesdk.services.api.model.networkrequest;

import com.dallanex.kastlesdk.services.api.model.request.KSLockEventData;

import json.JsonKey;

import java.util.List;

public class KSAuditLockDataRequest {

    @JsonKey("Major")
    private int Major;

    @JsonKey("Minor")
    private int Minor;

    @JsonKey("LockSerial")
    private String LockSerial;

    /**
     * BuildingOffsetTime is a plain int and reads 0 when never set, which cannot be told apart
     * from a zero offset.
     */
    @JsonKey("BuildingOffsetTime")
    private int BuildingOffsetTime;

    @JsonKey("LockEventDataList")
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

    /**
     * The list is held by reference; later changes the caller makes to it show up in this request.
     */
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
