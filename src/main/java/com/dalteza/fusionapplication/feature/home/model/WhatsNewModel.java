/*
 * Gson target for one "what's on" entry in the home feed, where every field is a plain string
 * copied from the JSON key in its annotation, and the class is Serializable so Java serialization
 * can carry it.
 */
package com.dalteza.fusionapplication.feature.home.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class WhatsNewModel implements Serializable {

    @SerializedName("id")
    public String id;

    @SerializedName("category_heading")
    public String categoryHeading;
    @SerializedName("type")
    public String type;
    @SerializedName("item_category")
    public String itemCategory;
    @SerializedName("image")
    public String backgroundImageURL;
    @SerializedName("link_to")
    public String linkTo;
    @SerializedName("EventType")
    public String eventType;
    @SerializedName("title")
    public String title;
    @SerializedName("date")
    public String date;
}
