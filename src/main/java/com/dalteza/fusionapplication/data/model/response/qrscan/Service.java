package com.dalteza.fusionapplication.data.model.response.qrscan;

import json.JsonKey;

import java.io.Serializable;

/**
 * Service details nested in scan and set responses.
 */
public class Service implements Serializable {

    @JsonKey("name")
    public String name;
    @JsonKey("description")
    public String description;
    @JsonKey("mode")
    public String mode;
    @JsonKey("image_url")
    public String imageUrl;

}
