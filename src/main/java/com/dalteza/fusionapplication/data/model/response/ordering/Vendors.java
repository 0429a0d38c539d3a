package com.dalteza.fusionapplication.data.model.response.ordering;

import json.JsonKey;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Wrapper whose only content is the vendors array.
 */
public class Vendors implements Serializable {

    @JsonKey("vendors")
    public ArrayList<VendorList> vendorList;
}
