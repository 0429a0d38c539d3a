package com.dalteza.fusionapplication.data.model.response.ordering;

import json.JsonKey;

import java.io.Serializable;

/**
 * Pairs one vendor's integrations with its details; Vendors holds a list of these.
 */
public class VendorList implements Serializable {
    @JsonKey("integrations")
    public VendorIntegrations integrations;

    @JsonKey("details")
    public VendorDetail vendorDetails;
}
