/*
 * Describes one orderable product inside a menu section, with its names, descriptions, sold-out
 * state, image, options, attributes and price list, all set by Gson.
 */
package com.dalteza.fusionapplication.data.model.response.ordering;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Product implements Serializable {
    @SerializedName("product_id")
    public String productID;

    @SerializedName("product_name")
    public String productName;

    @SerializedName("description")
    public String description;

    @SerializedName("description_long")
    public String descriptionLong;

    @SerializedName("sold_out")
    public String soldOut;

    @SerializedName("sold_out_text")
    public String soldOutText;

    @SerializedName("image_url")
    public String imgUrl;

    @SerializedName("options")
    public ArrayList<Option> options;

    /**
     * Starts as an empty list: Gson keeps it when the key is absent, but an explicit JSON null
     * replaces it with null.
     */
    @SerializedName("attributes")
    public ArrayList<ProductAttribute> attributes = new ArrayList<>();

    @SerializedName("cost")
    public ArrayList<Price> priceList;
}
