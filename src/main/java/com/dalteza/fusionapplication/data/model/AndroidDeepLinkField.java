/*
 * Serializable Gson model mapping the JSON keys android_url and android_schema onto androidUrl and
 * androidSchema.
 */
package com.dalteza.fusionapplication.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AndroidDeepLinkField implements Serializable {
    @SerializedName("android_url")
    public String androidUrl;

    @SerializedName("android_schema")
    public String androidSchema;
}
