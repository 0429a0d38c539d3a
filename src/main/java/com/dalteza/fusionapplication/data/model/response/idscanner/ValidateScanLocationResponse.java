package com.dalteza.fusionapplication.data.model.response.idscanner;

import com.dalteza.fusionapplication.data.model.BaseResponse;

import json.JsonKey;

/**
 * Result of validating a location: only its name and whether access is allowed, with no person or
 * visit details.
 */
public class ValidateScanLocationResponse extends BaseResponse {
    /**
     * The name of the location being scanned.
     */
    @JsonKey("locationName")
    public String locationName;

    /**
     * Flag indicating whether the person is allowed access to the location.
     */
    @JsonKey("allowAccess")
    public boolean allowAccess;

}
