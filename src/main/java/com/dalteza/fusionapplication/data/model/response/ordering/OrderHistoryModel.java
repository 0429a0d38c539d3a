package com.dalteza.fusionapplication.data.model.response.ordering;

import com.dalteza.fusionapplication.data.PaymentType;

import json.JsonKey;

import java.io.Serializable;
import java.util.ArrayList;

public class OrderHistoryModel implements Serializable {

    @JsonKey("order_id")
    public String orderId;

    @JsonKey("vendor_banner")
    public String vendorBanner;

    @JsonKey("vendor_name")
    public String vendorName;

    @JsonKey("vendor_id")
    public String vendorId;

    @JsonKey("vendor_location")
    public String vendorLocation;

    @JsonKey("invoice_number")
    public String invoiceNumber;

    /**
     * Stored as collectionCode even though the JSON key is sms_pin.
     */
    @JsonKey("sms_pin")
    public String collectionCode;

    @JsonKey("order_date")
    public String orderDate;

    @JsonKey("delivery_date")
    public String deliveryDate;

    @JsonKey("delivery_time")
    public String deliveryTime;

    @JsonKey("delivery_location")
    public String deliveryLocation;

    @JsonKey("delivery_location_serving_type")
    public String deliveryLocationServingType;

    @JsonKey("status")
    public OrderStatus status;

    @JsonKey("status_text")
    public String statusText;

    @JsonKey("status_text_long")
    public String statusTextLong;

    /**
     * costDelta arrives as text while the other cost fields are floats, so it must be parsed
     * before any arithmetic with them.
     */
    @JsonKey("cost_delta")
    public String costDelta;

    /**
     * isFavorite and reorderValidity are strings rather than booleans, so callers compare their
     * text.
     */
    @JsonKey("is_favourite")
    public String isFavorite;

    @JsonKey("custom_fields")
    public ArrayList<OrderingCustomFieldResponse> customFields;

    @JsonKey("order_details")
    public ArrayList<OrderItem> orderItems;

    @JsonKey("vendor_business_number")
    public String vendorBusinessNumber;

    @JsonKey("vendor_business_number_name")
    public String vendorBusinessNumberName;

    /**
     * Costs are floats, so amounts such as 0.1 are held only approximately; format or round them
     * before display or comparison.
     */
    @JsonKey("cost_total")
    public float orderTotal;

    @JsonKey("cost_discounted")
    public float costDiscount;

    @JsonKey("cost_total_discounted")
    public float costTotalDiscounted;

    @JsonKey("cost_delivery")
    public float deliveryCost;

    @JsonKey("cost_subtotal")
    public float ordersubtotal;

    @JsonKey("cost_tax")
    public float taxCost;

    @JsonKey("payment_type")
    public PaymentType paymentType;

    @JsonKey("payment_status")
    public PaymentStatus paymentStatus;

    @JsonKey("isCancellable")
    public boolean isCancellable;

    @JsonKey("tax_name")
    public String taxName;

    @JsonKey("tax_inclusive")
    public boolean taxInclusive;

    @JsonKey("valid_for_reorder")
    public String reorderValidity;

    @JsonKey("promotion_code")
    public String promoCode;

    @JsonKey("cost_gratuity")
    public float tipCost;

    @JsonKey("card_brand")
    public String cardBrand;

    /**
     * Only the last four digits of the card are held, together with its brand.
     */
    @JsonKey("card_last4")
    public String cardLastFourDigits;

    @JsonKey("gratuity")
    public TipOption tipDetails;

    @JsonKey("reorder_validation")
    public ReorderValidation reorderValidation;

}
