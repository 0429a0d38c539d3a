/*
 * A Serializable holder of one order's pricing. The constructor fills all its values, and its
 * public fields can still be changed afterwards. ConciergeRequestFragment reads totalCost, payNow,
 * payLater and isSubscription to build the price message and the payment options.
 */
package com.dalteza.fusionapplication.feature.concierge.request;

import com.dalteza.fusionapplication.data.model.response.adhocorder.CustomFieldCost;
import com.dalteza.fusionapplication.data.model.response.adhocorder.TaxRate;

import java.io.Serializable;
import java.util.List;

/**
 * A priced order (adHocOrderCost, or a subscription plan's cost) as the checkout screens show it.
 */
public class AdHocOrderCostItem implements Serializable {

    /**
     * Amounts are plain doubles with no currency. The request screen formats totalCost to two
     * decimals after the service's currency symbol: 12.5 with "£" shows "£12.50".
     */
    public double subtotal;
    public double totalCost;
    public TaxRate tax;
    public double costPreDiscount;
    public double ticketCost;
    public double discount;
    public String discountDescription;
    public List<CustomFieldCost> customFieldCostList;
    /**
     * payNow and payLater are independent. Both true offers card and pay-later, and isSubscription
     * adds card even when payNow is false.
     */
    public boolean payNow;
    public boolean payLater;
    public boolean isSubscription;
    public String message;

    public AdHocOrderCostItem(double subtotal, double totalCost, TaxRate tax, double costPreDiscount,
                              double ticketCost, double discount, String discountDescription,
                              List<CustomFieldCost> customFieldCostList, boolean payNow, boolean payLater,
                              boolean isSubscription, String message) {
        this.subtotal = subtotal;
        this.totalCost = totalCost;
        this.tax = tax;
        this.costPreDiscount = costPreDiscount;
        this.ticketCost = ticketCost;
        this.discount = discount;
        this.discountDescription = discountDescription;
        this.customFieldCostList = customFieldCostList;
        this.payNow = payNow;
        this.payLater = payLater;
        this.isSubscription = isSubscription;
        this.message = message;
    }
}
