/*
 * Holds one past order as decoded by Gson: vendor, invoice and delivery details, status texts, the
 * cost breakdown, payment and card data, tip, line items, custom fields and reorder check. It has
 * no methods, only public fields, and keys missing from the JSON leave nulls, 0.0f or false.
 */
package com.dalteza.fusionapplication.data.model.response.ordering;

import com.dalteza.fusionapplication.data.PaymentType;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class OrderHistoryModel implements Serializable {

    @SerializedName("order_id")
    public String orderId;

    @SerializedName("vendor_banner")
    public String vendorBanner;

    @SerializedName("vendor_name")
    public String vendorName;

    @SerializedName("vendor_id")
    public String vendorId;

    @SerializedName("vendor_location")
    public String vendorLocation;

    @SerializedName("invoice_number")
    public String invoiceNumber;

    /**
     * The collection code is taken from the "sms_pin" key.
     */
    @SerializedName("sms_pin")
    public String collectionCode;

    @SerializedName("order_date")
    public String orderDate;

    @SerializedName("delivery_date")
    public String deliveryDate;

    @SerializedName("delivery_time")
    public String deliveryTime;

    @SerializedName("delivery_location")
    public String deliveryLocation;

    @SerializedName("delivery_location_serving_type")
    public String deliveryLocationServingType;

    @SerializedName("status")
    public OrderStatus status;

    @SerializedName("status_text")
    public String statusText;

    @SerializedName("status_text_long")
    public String statusTextLong;

    /**
     * costDelta stays a String while the other cost figures are floats, so it has to be parsed
     * before any arithmetic with them.
     */
    @SerializedName("cost_delta")
    public String costDelta;

    /**
     * isFavorite and the reorder validity below are strings rather than booleans, so they are
     * compared as text.
     */
    @SerializedName("is_favourite")
    public String isFavorite;

    @SerializedName("custom_fields")
    public ArrayList<OrderingCustomFieldResponse> customFields;

    @SerializedName("order_details")
    public ArrayList<OrderItem> orderItems;

    @SerializedName("vendor_business_number")
    public String vendorBusinessNumber;

    @SerializedName("vendor_business_number_name")
    public String vendorBusinessNumberName;

    /**
     * Costs are floats; an absent cost key leaves 0.0f, which cannot be told apart from a real
     * zero amount.
     */
    @SerializedName("cost_total")
    public float orderTotal;

    @SerializedName("cost_discounted")
    public float costDiscount;

    @SerializedName("cost_total_discounted")
    public float costTotalDiscounted;

    @SerializedName("cost_delivery")
    public float deliveryCost;

    @SerializedName("cost_subtotal")
    public float ordersubtotal;

    @SerializedName("cost_tax")
    public float taxCost;

    @SerializedName("payment_type")
    public PaymentType paymentType;

    @SerializedName("payment_status")
    public PaymentStatus paymentStatus;

    /**
     * This key is camel case, unlike the snake_case keys around it, so a mismatch in spelling
     * would silently leave the flag false.
     */
    @SerializedName("isCancellable")
    public boolean isCancellable;

    @SerializedName("tax_name")
    public String taxName;

    @SerializedName("tax_inclusive")
    public boolean taxInclusive;

    @SerializedName("valid_for_reorder")
    public String reorderValidity;

    @SerializedName("promotion_code")
    public String promoCode;

    @SerializedName("cost_gratuity")
    public float tipCost;

    @SerializedName("card_brand")
    public String cardBrand;

    @SerializedName("card_last4")
    public String cardLastFourDigits;

    /**
     * Holds the gratuity applied to this order as a single TipOption, while VendorDetail offers a
     * list of the same type.
     */
    @SerializedName("gratuity")
    public TipOption tipDetails;

    @SerializedName("reorder_validation")
    public ReorderValidation reorderValidation;

}
