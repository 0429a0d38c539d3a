package com.dalteza.fusionapplication.data.model.response.concierge;

import com.dalteza.fusionapplication.data.model.ExternalLinks;
import com.dalteza.fusionapplication.data.model.response.customfields.CustomField;

import json.JsonKey;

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
    @JsonKey("serviceid")
    public String serviceId;

    /**
     * The title of the concierge service.
     */
    @JsonKey("title")
    public String title;

    /**
     * The text for the button associated with the service.
     */
    @JsonKey("button_text")
    public String buttonText;

    /**
     * The description of the service.
     */
    @JsonKey("description")
    public String description;

    /**
     * The mode of the service.
     */
    @JsonKey("mode")
    public String mode;

    /**
     * The image associated with the service.
     */
    @JsonKey("image")
    public String image;

    /**
     * The category of the service.
     */
    @JsonKey("category")
    public String category;

    /**
     * The list of image URLs related to the service.
     */
    @JsonKey("images")
    public ArrayList<String> images;

    /**
     * The external links related to the service.
     */
    @JsonKey("external_links")
    public ExternalLinks externalLinks;

    /**
     * The type of the service.
     */
    @JsonKey("service_type")
    public String serviceType;

    /**
     * The start time of the service.
     */
    @JsonKey("start_time")
    public String startTime;

    /**
     * Flag indicating whether the card is read-only.
     */
    @JsonKey("is_readonly")
    public int isReadOnly;

    /**
     * Flag indicating whether the service requires approval.
     */
    @JsonKey("require_approval")
    public boolean requireApproval;

    /**
     * Flag indicating whether the service is for display purposes only.
     */
    @JsonKey("card_display_only")
    public int cardDisplayOnly;

    /**
     * The summary description of the service.
     */
    @JsonKey("summary")
    public String summary;

    /**
     * The currency symbol associated with the service.
     */
    @JsonKey("currency_symbol")
    public String currencySymbol;

    /**
     * The list of custom fields associated with the service.
     */
    @JsonKey("capture_fields")
    public ArrayList<CustomField> customFields;

    /**
     * The list of subscription details associated with the service.
     */
    @JsonKey("subscriptions")
    public ArrayList<ConciergeSubscription> subscriptions;

    /**
     * The order in which the service is displayed.
     */
    @JsonKey("order")
    public int order;

    /**
     * The 'Pay Now' option for the service (could be null).
     */
    @JsonKey("pay_now")
    public Boolean payNow;

    /**
     * The 'Pay Later' option for the service (could be null).
     */
    @JsonKey("pay_later")
    public Boolean payLater;
}
