/*
 * Gson model for one building location: an id, a number, an address, an emergency number,
 * coordinates and two radius values. equals and hashCode look only at the building id, so two
 * entries with the same id count as one in sets and as map keys even if their other fields differ.
 * For example, two entries with id 7 but different addresses are equal and both hash to 7.
 */
package com.dallanex.kastlesdk.services.api.model.networkresponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class KSBuildingLocationNetworkData {

    /**
     * Separate radius values for Android and iOS arrive as boxed Integers, and each is null when
     * its key is missing.
     */
    @Expose
    @SerializedName(value = "AndroidRadius")
    private Integer androidRadius;

    @Expose
    @SerializedName(value = "BuildingAddress")
    private String buildingAddress;

    @Expose
    @SerializedName(value = "BuildingId")
    private Integer buildingId;

    @Expose
    @SerializedName(value = "BuildingNumber")
    private String buildingNumber;

    @Expose
    @SerializedName(value = "EmergencyNumber")
    private String emergencyNumber;

    @Expose
    @SerializedName(value = "IosRadius")
    private Integer iosRadius;

    /**
     * Boxed Double, so a missing coordinate is null and unboxing it would throw
     * NullPointerException.
     */
    @Expose
    @SerializedName(value = "Latitude")
    private Double latitude;

    @Expose
    @SerializedName(value = "Longitude")
    private Double longitude;

    public Integer getAndroidRadius() {
        return androidRadius;
    }

    public String getBuildingAddress() {
        return buildingAddress;
    }

    public Integer getBuildingId() {
        return buildingId;
    }

    public String getBuildingNumber() {
        return buildingNumber;
    }

    public String getEmergencyNumber() {
        return emergencyNumber;
    }

    public Integer getIosRadius() {
        return iosRadius;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setAndroidRadius(Integer androidRadius) {
        this.androidRadius = androidRadius;
    }

    public void setBuildingAddress(String buildingAddress) {
        this.buildingAddress = buildingAddress;
    }

    public void setBuildingId(Integer buildingId) {
        this.buildingId = buildingId;
    }

    public void setBuildingNumber(String buildingNumber) {
        this.buildingNumber = buildingNumber;
    }

    public void setEmergencyNumber(String emergencyNumber) {
        this.emergencyNumber = emergencyNumber;
    }

    public void setIosRadius(Integer iosRadius) {
        this.iosRadius = iosRadius;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    @Override
    public boolean equals(Object obj) {
        // instanceof is false for null and for unrelated classes, so those cases fall through to
        // false; subclasses pass this check.
        if (obj instanceof KSBuildingLocationNetworkData) {
            // Compares the two ids. Two null ids are equal; a null id on one side only returns false.
            Integer otherId = ((KSBuildingLocationNetworkData) obj).getBuildingId();
            return otherId == null ? getBuildingId() == null : otherId.equals(getBuildingId());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // The hash uses the same single field as equals, which keeps the rule that equal objects
        // share a hash; a null id maps to 0, consistent with equals treating two null ids as
        // equal.
        return buildingId == null ? 0 : buildingId.hashCode();
    }
}
