/*
 * Gson model of a request's subscription. Every field, including cost and dates, stays the raw
 * nullable string sent by the server, since this class parses nothing.
 */
package com.dalteza.fusionapplication.data.model.response.concierge

import com.google.gson.annotations.SerializedName

class SubscriptionDetails {

    @SerializedName("id")
    var identifier: String? = null

    @SerializedName("subscription_start_date")
    var subscriptionStartDate: String? = null

    @SerializedName("subscription_interval")
    var subscriptionInterval: String? = null

    @SerializedName("subscription_cost")
    var subscriptionCost: String? = null

    @SerializedName("product_name")
    var productName: String? = null

    @SerializedName("plan_label")
    var planLabel: String? = null

    @SerializedName("created")
    var createdDate: String? = null

}
