/*
 * Carries the server's cost breakdown for an ad hoc order, parsed by Gson and Serializable, and
 * turns it into the AdHocOrderCostItem used elsewhere.
 */
package com.dalteza.fusionapplication.data.model.response.adhocorder;

import com.dalteza.fusionapplication.feature.concierge.request.AdHocOrderCostItem;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class AdHocOrderCostResponse implements Serializable
{

    @SerializedName("subtotal")
    public double subtotal;

    @SerializedName("cost_prediscount")
    public double costPreDiscount;

    @SerializedName("total_cost")
    public double totalCost;

    @SerializedName("tax")
    public TaxRate tax;

    @SerializedName("discount")
    public double discount;

    @SerializedName("discount_description")
    public String discountDescription;

    /**
     * Gson fills this from either ticket_cost or space_booking_cost.
     */
    @SerializedName(value = "ticket_cost", alternate = {"space_booking_cost"})
    public double ticketCost;

    @SerializedName("items")
    public List<CustomFieldCost> customFieldCostList;

    /**
     * payNow and payLater are integer flags; the mapper below treats only the value 1 as true, so
     * 0 or 2 become false.
     */
    @SerializedName("pay_now")
    public int payNow;

    @SerializedName("pay_later")
    public int payLater;

    @SerializedName("message")
    public String message;

    /**
     * Copies fields in the order AdHocOrderCostItem's constructor takes them and always passes
     * false for the third-from-last flag.
     */
    public AdHocOrderCostItem mapDataToAdHocOrderCost(){
        return new AdHocOrderCostItem(subtotal, totalCost, tax, costPreDiscount, ticketCost, discount,
                discountDescription, customFieldCostList, payNow == 1,
                payLater == 1, false, this.message);
    }
}
