package com.dalteza.fusionapplication.data.model.response.idscanner;

import com.dalteza.fusionapplication.data.model.BaseResponse;

import com.google.gson.annotations.SerializedName;

/**
 * Result of validating a location: only its name and whether access is allowed, with no person or
 * visit details.
 */
public class ValidateScanLocationResponse extends BaseResponse {
    /**
     * The name of the location being scanned.
     */
    @SerializedName("locationName")
    public String locationName;

    /**
     * Flag indicating whether the person is allowed access to the location.
     */
    @SerializedName("allowAccess")
    public boolean allowAccess;

}
