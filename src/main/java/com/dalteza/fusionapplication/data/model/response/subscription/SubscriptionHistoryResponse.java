/*
 * Carries one past subscription charge as Gson decodes it, with the card used and its last four
 * digits, and turns it into a SubscriptionHistoryItem. It is Serializable rather than Parcelable,
 * so there is no hand-written field order to keep in step.
 */
package com.dalteza.fusionapplication.data.model.response.subscription;

import com.dalteza.fusionapplication.feature.subscription.history.SubscriptionHistoryItem;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SubscriptionHistoryResponse implements Serializable {

    @SerializedName("subscription_id")
    public int id;

    @SerializedName("subscription_name")
    public String name;

    @SerializedName("card_id")
    public String cardId;

    @SerializedName("card_type")
    public String cardType;

    @SerializedName("last4")
    public String lastFourDigits;

    @SerializedName("cost")
    public String cost;

    @SerializedName("date")
    public String date;

    /**
     * Copies field by field under different names (id becomes subscriptionId, date becomes
     * subscriptionDate), so any new JSON field also needs a line here.
     */
    public SubscriptionHistoryItem mapToSubscriptionModel() {
        SubscriptionHistoryItem subscriptionHistoryItem = new SubscriptionHistoryItem();
        subscriptionHistoryItem.subscriptionId = id;
        subscriptionHistoryItem.subscriptionName = name;
        subscriptionHistoryItem.subscriptionDate = date;
        subscriptionHistoryItem.subscriptionCost = cost;
        subscriptionHistoryItem.cardId = cardId;
        subscriptionHistoryItem.cardType = cardType;
        subscriptionHistoryItem.lastFourDigits = lastFourDigits;

        return subscriptionHistoryItem;
    }
}
