package com.dalteza.fusionapplication.data.model.response.ordering;

import json.JsonKey;

import java.io.Serializable;
import java.util.ArrayList;

public class MenuItems implements Serializable {
    @JsonKey("id")
    public int id;
    /**
     * The Description and Products keys start with a capital letter, unlike id and image_url.
     */
    @JsonKey("Description")
    public String menuItemTitle;
    @JsonKey("image_url")
    public String imgUrl;

    @JsonKey("Products")
    public ArrayList<Product> products;
}
