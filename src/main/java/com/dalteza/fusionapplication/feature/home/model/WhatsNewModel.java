package com.dalteza.fusionapplication.feature.home.model;

import json.JsonKey;

import java.io.Serializable;

/**
 * Item inside a HomeModel group. The date is kept as the raw string.
 */
public class WhatsNewModel implements Serializable {

    @JsonKey("id")
    public String id;

    @JsonKey("category_heading")
    public String categoryHeading;
    @JsonKey("type")
    public String type;
    @JsonKey("item_category")
    public String itemCategory;
    @JsonKey("image")
    public String backgroundImageURL;
    @JsonKey("link_to")
    public String linkTo;
    /**
     * This key is capitalised, unlike the others, and must match the JSON exactly.
     */
    @JsonKey("EventType")
    public String eventType;
    @JsonKey("title")
    public String title;
    @JsonKey("date")
    public String date;
}
