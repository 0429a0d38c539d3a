/*
 * Top-level wrapper for the "vendors" JSON array; an absent key leaves vendorList null, not empty.
 */
package com.dalteza.fusionapplication.data.model.response.ordering;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Vendors implements Serializable {

    @SerializedName("vendors")
    public ArrayList<VendorList> vendorList;
}
