package com.dalteza.fusionapplication.data.model;

import com.google.gson.annotations.SerializedName;

/**
 * The getClientTheme reply: its status and message, and the theme payload under data.
 */
public class ThemeModelResponse {
    @SerializedName("status")
    public String status;
    @SerializedName("msg")
    public String message;
    @SerializedName("data")
    public ThemeModelResponseData data;
}
