package com.dalteza.fusionapplication.data.model.response.comfy;

import com.google.gson.annotations.SerializedName;

/**
 * The reply to a comfort report: the location it was saved against, or the server's error text.
 */
public class SetUserLocationResponse extends SetLocationResponse {
    @SerializedName("errorMessage")
    public String errorMessage;
}
