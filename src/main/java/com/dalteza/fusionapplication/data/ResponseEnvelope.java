/*
 * Gson model holding a reply's response field as one string.
 */
package com.dalteza.fusionapplication.data;

import com.google.gson.annotations.SerializedName;

public class ResponseEnvelope {
    @SerializedName("response")
    public String response;
}
