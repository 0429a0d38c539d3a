package com.dalteza.fusionapplication.data.model.response.subscription;

import com.dalteza.fusionapplication.feature.subscription.history.SubscriptionHistoryItem;

import json.JsonKey;

import java.io.Serializable;

public class SubscriptionHistoryResponse implements Serializable {

    @JsonKey("subscription_id")
    public int id;

    @JsonKey("subscription_name")
    public String name;

    @JsonKey("card_id")
    public String cardId;

    @JsonKey("card_type")
    public String cardType;

    @JsonKey("last4")
    public String lastFourDigits;

    @JsonKey("cost")
    public String cost;

    @JsonKey("date")
    public String date;

    /**
     * Copies fields one to one into the view model: id becomes subscriptionId and date becomes
     * subscriptionDate. No status is carried, unlike the other subscription responses.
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
