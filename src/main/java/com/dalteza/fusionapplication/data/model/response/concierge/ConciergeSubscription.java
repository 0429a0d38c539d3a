package com.dalteza.fusionapplication.data.model.response.concierge;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Represents the subscription details for a Concierge service, including plan description,
 * cost, frequency, plan ID, and availability.
 */
public class ConciergeSubscription implements Serializable {
    /**
     * The description of the subscription plan.
     */
    @SerializedName("plan_description")
    public String planDescription;

    /**
     * The cost associated with the subscription plan.
     */
    @SerializedName("cost")
    public String cost;

    /**
     * The frequency at which the subscription is charged.
     */
    @SerializedName("frequency")
    public String frequency;

    /**
     * The unique ID of the subscription plan.
     */
    @SerializedName("plan_id")
    public int planId;

    /**
     * Flag indicating whether the subscription plan is available.
     */
    @SerializedName("is_available")
    public Boolean isAvailable;
}
