/*
 * Describes a floor plan image with its pixel size, name and level, plus whether a comfy action is
 * allowed and its name, on top of BaseResponse's shared fields.
 */
package com.dalteza.fusionapplication.data.model.response.comfy;

import com.dalteza.fusionapplication.data.model.BaseResponse;

import com.google.gson.annotations.SerializedName;

public class FloorPlanResponse extends BaseResponse
{

    @SerializedName("image")
    public String imageURL;

    @SerializedName("width")
    public int imageWidth;

    @SerializedName("height")
    public int imageHeight;

    @SerializedName("name")
    public String name;

    @SerializedName("level")
    public String level;

    @SerializedName("allowComfyAction")
    public boolean allowComfyAction;

    @SerializedName("comfyName")
    public String comfyName;
}
