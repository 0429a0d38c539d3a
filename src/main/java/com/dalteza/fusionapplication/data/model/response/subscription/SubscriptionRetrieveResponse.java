package com.dalteza.fusionapplication.data.model.response.subscription;

import com.dalteza.fusionapplication.data.repository.SubscriptionRepository;
import com.dalteza.fusionapplication.feature.subscription.details.SubscriptionDetails;

import json.JsonKey;

import java.io.Serializable;

public class SubscriptionRetrieveResponse implements Serializable {

    @JsonKey("subscription_id")
    public int subscriptionId;

    @JsonKey("subscription_name")
    public String subscriptionName;

    @JsonKey("status")
    public String subscriptionStatus;

    @JsonKey("cost")
    public String subscriptionCost;

    /**
     * Arrives as a number here, while SubscriptionDetailsResponse holds it as a String.
     */
    @JsonKey("card_id")
    public int cardId;

    @JsonKey("card_type")
    public String cardType;

    @JsonKey("last4")
    public String cardLastFourDigits;

    @JsonKey("start_date")
    public String startDate;

    @JsonKey("renewal_date")
    public String renewalDate;

    public SubscriptionDetails mapToSubscriptionDetails() {
        SubscriptionDetails subscriptionDetails = new SubscriptionDetails();
        // Converted to match SubscriptionDetails.cardId, so 42 becomes "42".
        subscriptionDetails.cardId = String.valueOf(cardId);
        subscriptionDetails.cardType = cardType;
        subscriptionDetails.lastFourDigits = cardLastFourDigits;
        subscriptionDetails.renewalDate = renewalDate;
        subscriptionDetails.subscriptionId = subscriptionId;
        subscriptionDetails.subscriptionName = subscriptionName;
        subscriptionDetails.subscriptionCost = subscriptionCost;
        // Null when the status text matches no SubscriptionStatus value.
        subscriptionDetails.subscriptionStatus = SubscriptionRepository.SubscriptionStatus.fromString(subscriptionStatus);
        subscriptionDetails.startDate = startDate;
        return subscriptionDetails;
    }
}
