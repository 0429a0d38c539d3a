package com.dalteza.fusionapplication.feature.subscription.details;

import com.dalteza.fusionapplication.data.repository.SubscriptionRepository;

import java.io.Serializable;

/**
 * A subscription as the details screen shows it, mapped from the subscription responses.
 */
public class SubscriptionDetails implements Serializable {

    public int subscriptionId;
    public String subscriptionName;
    public String subscriptionCost;
    public SubscriptionRepository.SubscriptionStatus subscriptionStatus;
    public String cardId;
    public String cardType;
    public String lastFourDigits;
    public String startDate;
    public String renewalDate;
}
