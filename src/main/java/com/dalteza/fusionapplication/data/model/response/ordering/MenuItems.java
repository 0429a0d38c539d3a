/*
 * Gson-decoded menu section that Vendor lists; its title and products come from capitalised JSON
 * keys, which Gson matches case-sensitively.
 */
package com.dalteza.fusionapplication.data.model.response.ordering;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class MenuItems implements Serializable {
    @SerializedName("id")
    public int id;
    @SerializedName("Description")
    public String menuItemTitle;
    @SerializedName("image_url")
    public String imgUrl;

    @SerializedName("Products")
    public ArrayList<Product> products;
}
