package com.dalteza.fusionapplication.data.model.response.ordering;

import com.dalteza.fusionapplication.data.PaymentType;
import com.dalteza.fusionapplication.data.model.response.OpenCloseTime;
import com.dalteza.fusionapplication.data.model.response.policy.PolicyUnit;

import json.JsonKey;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

/**
 * Represents the details of a vendor, including information such as the vendor's name, description,
 * available payment types, operating hours, and other related metadata. This class provides a structured
 * representation of a vendor for use in the application.
 */
public class VendorDetail implements Serializable {
    /**
     * disablePromoCode is an int flag, while other flags here are booleans or, like isAvailable,
     * strings.
     */
    @JsonKey("disable_promo_code")
    public int disablePromoCode;

    @JsonKey("vendor_name")
    public String name;

    @JsonKey("vendor_service_category")
    public String category;

    @JsonKey("vendor_banner")
    public String banner;

    @JsonKey("description")
    public String description;

    /**
     * Availability arrives as a string, not a boolean; notAvailableMessage is the text that goes
     * with it.
     */
    @JsonKey("is_available")
    public String isAvailable;

    @JsonKey("not_available_msg")
    public String notAvailableMessage;

    @JsonKey("image_url")
    public String imageUrl;

    @JsonKey("id")
    public String vendorID;

    @JsonKey("use_internal_browser")
    public boolean useInternalBrowser;

    @JsonKey("webview_url")
    public String webViewUrl;

    @JsonKey("currency")
    public String currency;

    @JsonKey("payment_types")
    public ArrayList<PaymentType> paymentTypes;

    @JsonKey("payment_note")
    public String paymentNote;

    @JsonKey("payment_label")
    public String paymentLabel;

    @JsonKey("serving_options")
    public ArrayList<String> servingOptions;

    @JsonKey("serving_options_string")
    public String servingOptionsDisplay;

    /**
     * Opening hours are keyed by the strings used in the JSON object, with one OpenCloseTime per
     * key.
     */
    @JsonKey("opening_hours")
    public Map<String, OpenCloseTime> openingHours;

    /**
     * Read from multiday_product_categories.
     */
    @JsonKey("multiday_product_categories")
    public boolean hasMultiDayCategories;

    @JsonKey("policy")
    public PolicyUnit policy;

    @JsonKey("is_name_displayed")
    public boolean isNameDisplayed;

    @JsonKey("buildingid")
    public String buildingId;

    @JsonKey("location")
    public String location;

    /**
     * The flag comes from enable_gratuity, and tipOptions, from the gratuity key, holds the
     * choices offered.
     */
    @JsonKey("enable_gratuity")
    public boolean isTippingEnabled;

    @JsonKey("gratuity")
    public ArrayList<TipOption> tipOptions;
}
