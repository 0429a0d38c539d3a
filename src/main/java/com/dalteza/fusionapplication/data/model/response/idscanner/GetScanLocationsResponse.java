package com.dalteza.fusionapplication.data.model.response.idscanner;

import com.dalteza.fusionapplication.data.model.BaseResponse;

import json.JsonKey;

/**
 * One scan location's ID and display name, read from the locationId and locationName keys.
 */
public class GetScanLocationsResponse extends BaseResponse {
    /**
     * The unique identifier for the scan location.
     */
    @JsonKey("locationId")
    public String locationId;

    /**
     * The name of the scan location.
     */
    @JsonKey("locationName")
    public String locationName;
}
