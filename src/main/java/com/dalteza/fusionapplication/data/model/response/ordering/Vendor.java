/*
 * Groups a vendor's details, external links and menu sections; details and menu lack
 * @SerializedName, so Gson reads the keys "details" and "menu".
 */
package com.dalteza.fusionapplication.data.model.response.ordering;

import com.dalteza.fusionapplication.data.model.ExternalLinks;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Vendor implements Serializable {

    public VendorDetail details;

    @SerializedName("external_links")
    public ExternalLinks externalLinks;

    public ArrayList<MenuItems> menu;

}
