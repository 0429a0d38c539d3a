package com.dalteza.fusionapplication.data.model.response.idscanner;

import com.dalteza.fusionapplication.data.model.BaseResponse;

import com.google.gson.annotations.SerializedName;

/**
 * One scan location's ID and display name, read from the locationId and locationName keys.
 */
public class GetScanLocationsResponse extends BaseResponse {
    /**
     * The unique identifier for the scan location.
     */
    @SerializedName("locationId")
    public String locationId;

    /**
     * The name of the scan location.
     */
    @SerializedName("locationName")
    public String locationName;
}
