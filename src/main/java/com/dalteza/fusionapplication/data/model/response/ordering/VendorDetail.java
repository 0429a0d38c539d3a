/*
 * Gson fills every field from the vendor JSON, and absent keys leave null, false or 0. The flags
 * arrive in mixed types: availability is a string, promo-code disabling an int, while browser
 * choice, name display and tipping are booleans, so each is read in its own form.
 */
package com.dalteza.fusionapplication.data.model.response.ordering;

import com.dalteza.fusionapplication.data.PaymentType;
import com.dalteza.fusionapplication.data.model.response.OpenCloseTime;
import com.dalteza.fusionapplication.data.model.response.policy.PolicyUnit;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

/**
 * Represents the details of a vendor, including information such as the vendor's name, description,
 * available payment types, operating hours, and other related metadata. This class provides a structured
 * representation of a vendor for use in the application.
 */
public class VendorDetail implements Serializable {
    @SerializedName("disable_promo_code")
    public int disablePromoCode;

    @SerializedName("vendor_name")
    public String name;

    @SerializedName("vendor_service_category")
    public String category;

    @SerializedName("vendor_banner")
    public String banner;

    @SerializedName("description")
    public String description;

    @SerializedName("is_available")
    public String isAvailable;

    @SerializedName("not_available_msg")
    public String notAvailableMessage;

    @SerializedName("image_url")
    public String imageUrl;

    @SerializedName("id")
    public String vendorID;

    @SerializedName("use_internal_browser")
    public boolean useInternalBrowser;

    @SerializedName("webview_url")
    public String webViewUrl;

    @SerializedName("currency")
    public String currency;

    /**
     * Gson converts each entry of "payment_types" into PaymentType, the same type
     * OrderHistoryModel uses for an order's payment.
     */
    @SerializedName("payment_types")
    public ArrayList<PaymentType> paymentTypes;

    @SerializedName("payment_note")
    public String paymentNote;

    @SerializedName("payment_label")
    public String paymentLabel;

    /**
     * The list form; servingOptionsDisplay below is a separate ready-made string from its own key.
     */
    @SerializedName("serving_options")
    public ArrayList<String> servingOptions;

    @SerializedName("serving_options_string")
    public String servingOptionsDisplay;

    /**
     * Each key of the JSON object becomes a map key with its OpenCloseTime value; an absent key
     * leaves the map null.
     */
    @SerializedName("opening_hours")
    public Map<String, OpenCloseTime> openingHours;

    @SerializedName("multiday_product_categories")
    public boolean hasMultiDayCategories;

    @SerializedName("policy")
    public PolicyUnit policy;

    @SerializedName("is_name_displayed")
    public boolean isNameDisplayed;

    @SerializedName("buildingid")
    public String buildingId;

    @SerializedName("location")
    public String location;

    /**
     * The flag and tipOptions come from separate keys, so Gson can fill the list even when the
     * flag is false.
     */
    @SerializedName("enable_gratuity")
    public boolean isTippingEnabled;

    @SerializedName("gratuity")
    public ArrayList<TipOption> tipOptions;
}
