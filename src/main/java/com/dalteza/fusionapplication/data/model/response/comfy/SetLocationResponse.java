/*
 * Gson maps a set-location reply onto these fields, adding building names, floor, location id,
 * display name and a lockout end string to BaseResponse's shared fields.
 */
package com.dalteza.fusionapplication.data.model.response.comfy;

import com.dalteza.fusionapplication.data.model.BaseResponse;

import com.google.gson.annotations.SerializedName;

public class SetLocationResponse extends BaseResponse
{

    @SerializedName("buildingFullname")
    public String buildingFullname;

    @SerializedName("buildingShortname")
    public String buildingShortname;

    @SerializedName("floorName")
    public String floorName;

    @SerializedName("locationId")
    public String locationId;

    @SerializedName("locationVisname")
    public String locationVisname;

    @SerializedName("lockoutEnd")
    public String lockoutEnd;
}
