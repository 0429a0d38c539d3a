package com.dalteza.fusionapplication.data.model.response.ordering;

import json.JsonKey;

import java.io.Serializable;
import java.util.ArrayList;

public class Product implements Serializable {
    @JsonKey("product_id")
    public String productID;

    @JsonKey("product_name")
    public String productName;

    @JsonKey("description")
    public String description;

    @JsonKey("description_long")
    public String descriptionLong;

    @JsonKey("sold_out")
    public String soldOut;

    @JsonKey("sold_out_text")
    public String soldOutText;

    @JsonKey("image_url")
    public String imgUrl;

    @JsonKey("options")
    public ArrayList<Option> options;

    /**
     * attributes alone starts as an empty list; options and priceList stay null until assigned.
     */
    @JsonKey("attributes")
    public ArrayList<ProductAttribute> attributes = new ArrayList<>();

    /**
     * Keyed by "cost" but holds a list of Price entries, not a single amount.
     */
    @JsonKey("cost")
    public ArrayList<Price> priceList;
}
