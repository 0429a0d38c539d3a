package com.dalteza.fusionapplication.data.model.response.concierge

import dh.c_2

/**
 * Every field, including the dates and cost, is kept as the raw string received, and none is
 * parsed here.
 */
class SubscriptionDetails {

    @c_2("id")
    var identifier: String? = null

    @c_2("subscription_start_date")
    var subscriptionStartDate: String? = null

    @c_2("subscription_interval")
    var subscriptionInterval: String? = null

    @c_2("subscription_cost")
    var subscriptionCost: String? = null

    @c_2("product_name")
    var productName: String? = null

    @c_2("plan_label")
    var planLabel: String? = null

    @c_2("created")
    var createdDate: String? = null

}
