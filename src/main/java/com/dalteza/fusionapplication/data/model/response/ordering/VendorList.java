/*
 * Pairs one vendor's integration settings with its VendorDetail; Vendors holds a list of these.
 */
package com.dalteza.fusionapplication.data.model.response.ordering;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class VendorList implements Serializable {
    @SerializedName("integrations")
    public VendorIntegrations integrations;

    @SerializedName("details")
    public VendorDetail vendorDetails;
}
