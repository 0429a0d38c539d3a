/*
 * Tax details nested under the tax key of a cost response; Serializable so it can travel with that
 * response.
 */
package com.dalteza.fusionapplication.data.model.response.adhocorder;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TaxRate implements Serializable
{

    @SerializedName("taxRate")
    public double taxRate;

    @SerializedName("taxName")
    public String taxName;

    @SerializedName("taxComponent")
    public double taxComponent;

    @SerializedName("taxInclusive")
    public boolean taxInclusive;
}
