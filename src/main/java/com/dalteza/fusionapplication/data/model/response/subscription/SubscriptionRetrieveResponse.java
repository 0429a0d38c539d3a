/*
 * Holds the full detail of one subscription fetched by id and maps it to the same
 * SubscriptionDetails model that the list response fills. Unlike the list model, it also supplies
 * card type, last four digits and start date, so a SubscriptionDetails built here has those
 * filled.
 */
package com.dalteza.fusionapplication.data.model.response.subscription;

import com.dalteza.fusionapplication.data.repository.SubscriptionRepository;
import com.dalteza.fusionapplication.feature.subscription.details.SubscriptionDetails;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SubscriptionRetrieveResponse implements Serializable {

    @SerializedName("subscription_id")
    public int subscriptionId;

    @SerializedName("subscription_name")
    public String subscriptionName;

    @SerializedName("status")
    public String subscriptionStatus;

    @SerializedName("cost")
    public String subscriptionCost;

    /**
     * Decoded as an int here, while SubscriptionDetailsResponse holds the same key as a String.
     */
    @SerializedName("card_id")
    public int cardId;

    @SerializedName("card_type")
    public String cardType;

    @SerializedName("last4")
    public String cardLastFourDigits;

    @SerializedName("start_date")
    public String startDate;

    @SerializedName("renewal_date")
    public String renewalDate;

    public SubscriptionDetails mapToSubscriptionDetails() {
        SubscriptionDetails subscriptionDetails = new SubscriptionDetails();
        // String.valueOf keeps SubscriptionDetails.cardId a String for both responses; for
        // example, 42 becomes "42", and a card_id left at the int default becomes "0".
        subscriptionDetails.cardId = String.valueOf(cardId);
        subscriptionDetails.cardType = cardType;
        subscriptionDetails.lastFourDigits = cardLastFourDigits;
        subscriptionDetails.renewalDate = renewalDate;
        subscriptionDetails.subscriptionId = subscriptionId;
        subscriptionDetails.subscriptionName = subscriptionName;
        subscriptionDetails.subscriptionCost = subscriptionCost;
        // An unknown or null status text gives null, as in the list response mapping.
        subscriptionDetails.subscriptionStatus = SubscriptionRepository.SubscriptionStatus.fromString(subscriptionStatus);
        subscriptionDetails.startDate = startDate;
        return subscriptionDetails;
    }
}
