/*
 * Name, description, mode and image URL of a service, parsed by Gson and used by both the scan and
 * the set-service responses.
 */
package com.dalteza.fusionapplication.data.model.response.qrscan;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Service implements Serializable {

    @SerializedName("name")
    public String name;
    @SerializedName("description")
    public String description;
    @SerializedName("mode")
    public String mode;
    @SerializedName("image_url")
    public String imageUrl;

}
