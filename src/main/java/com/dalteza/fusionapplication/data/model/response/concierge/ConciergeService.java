package com.dalteza.fusionapplication.data.model.response.concierge;

import com.dalteza.fusionapplication.data.model.ExternalLinks;
import com.dalteza.fusionapplication.data.model.response.customfields.CustomField;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Represents the service details for a Concierge service, including its title, description,
 * service type, and additional service-related information.
 */
public class ConciergeService implements Serializable {

    /**
     * The unique service ID for the concierge service.
     */
    @SerializedName("serviceid")
    public String serviceId;

    /**
     * The title of the concierge service.
     */
    @SerializedName("title")
    public String title;

    /**
     * The text for the button associated with the service.
     */
    @SerializedName("button_text")
    public String buttonText;

    /**
     * The description of the service.
     */
    @SerializedName("description")
    public String description;

    /**
     * The mode of the service.
     */
    @SerializedName("mode")
    public String mode;

    /**
     * The image associated with the service.
     */
    @SerializedName("image")
    public String image;

    /**
     * The category of the service.
     */
    @SerializedName("category")
    public String category;

    /**
     * The list of image URLs related to the service.
     */
    @SerializedName("images")
    public ArrayList<String> images;

    /**
     * The external links related to the service.
     */
    @SerializedName("external_links")
    public ExternalLinks externalLinks;

    /**
     * The type of the service.
     */
    @SerializedName("service_type")
    public String serviceType;

    /**
     * The start time of the service.
     */
    @SerializedName("start_time")
    public String startTime;

    /**
     * Flag indicating whether the card is read-only.
     */
    @SerializedName("is_readonly")
    public int isReadOnly;

    /**
     * Flag indicating whether the service requires approval.
     */
    @SerializedName("require_approval")
    public boolean requireApproval;

    /**
     * Flag indicating whether the service is for display purposes only.
     */
    @SerializedName("card_display_only")
    public int cardDisplayOnly;

    /**
     * The summary description of the service.
     */
    @SerializedName("summary")
    public String summary;

    /**
     * The currency symbol associated with the service.
     */
    @SerializedName("currency_symbol")
    public String currencySymbol;

    /**
     * The list of custom fields associated with the service.
     */
    @SerializedName("capture_fields")
    public ArrayList<CustomField> customFields;

    /**
     * The list of subscription details associated with the service.
     */
    @SerializedName("subscriptions")
    public ArrayList<ConciergeSubscription> subscriptions;

    /**
     * The order in which the service is displayed.
     */
    @SerializedName("order")
    public int order;

    /**
     * The 'Pay Now' option for the service (could be null).
     */
    @SerializedName("pay_now")
    public Boolean payNow;

    /**
     * The 'Pay Later' option for the service (could be null).
     */
    @SerializedName("pay_later")
    public Boolean payLater;
}
