package com.dalteza.fusionapplication.data.model.request;

import com.dalteza.fusionapplication.data.repository.SubscriptionRepository;

/**
 * subscriptionUpdate / subscriptionRetrieve: the subscription, the status to move it to and the
 * card that pays for it.
 */
public class SubscriptionRequest {
    public int subscriptionId;
    public SubscriptionRepository.SubscriptionStatus subscriptionStatus;
    public String cardId;

    public SubscriptionRequest(int subscriptionId, SubscriptionRepository.SubscriptionStatus subscriptionStatus, String cardId) {
        this.subscriptionId = subscriptionId;
        this.subscriptionStatus = subscriptionStatus;
        this.cardId = cardId;
    }
}
