/*
 * Holds the state of one subscription screen and runs its remote calls. Activation, cancellation
 * and refresh go through SubscriptionRepository; card listing goes through PaymentDataSource. Each
 * successful response is mapped to SubscriptionDetails and reported to the single registered
 * callbacks object, for example the presenter. When no callbacks are set, results are dropped. The
 * interactor also keeps the last known details for callers to read and replace.
 */
package com.dalteza.fusionapplication.feature.subscription.details;

import com.dalteza.fusionapplication.common.base.BaseInteractor;
import com.dalteza.fusionapplication.data.ResponseCallback;
import com.dalteza.fusionapplication.data.model.BuildingDataModel;
import com.dalteza.fusionapplication.data.model.request.SubscriptionRequest;
import com.dalteza.fusionapplication.data.model.response.subscription.SubscriptionDetailsResponse;
import com.dalteza.fusionapplication.data.model.response.subscription.SubscriptionRetrieveResponse;
import com.dalteza.fusionapplication.data.repository.SubscriptionRepository;
import com.dalteza.fusionapplication.data.repository.PaymentDataSource;
import com.dalteza.fusionapplication.feature.payment.CardModel;

import java.util.List;

import com.dalteza.fusionapplication.data.model.ErrorResponse;

public class SubscriptionDetailsInteractor extends BaseInteractor {

    /**
     * Last known subscription, set at construction and replaced through setDetails. The request
     * methods take details as a parameter rather than reading this field.
     */
    private SubscriptionDetails details;
    /**
     * Null until setCallbacks runs. Every response handler checks it, so results that arrive
     * before registration, or after it is set to null, are dropped.
     */
    private SubscriptionDetailsCallbacks subscriptionCallbacks;
    private BuildingDataModel buildingData;

    private SubscriptionRepository subscriptionRepository;
    private PaymentDataSource cardRepository;

    SubscriptionDetailsInteractor(SubscriptionDetails details, BuildingDataModel buildingData, SubscriptionRepository subscriptionRepository, PaymentDataSource cardRepository) {
        this.details = details;
        this.buildingData = buildingData;
        this.subscriptionRepository = subscriptionRepository;
        this.cardRepository = cardRepository;
    }

    public void setCallbacks(SubscriptionDetailsCallbacks subscriptionCallbacks) {
        this.subscriptionCallbacks = subscriptionCallbacks;
    }

    /**
     * Sends status ACTIVE with the chosen card id; only the subscription id comes from details.
     * The presenter calls this when the user picks a different card.
     */
    void activateSubscription(SubscriptionDetails details, String cardId) {
        SubscriptionRequest request = new SubscriptionRequest(
                details.subscriptionId,
                SubscriptionRepository.SubscriptionStatus.ACTIVE,
                cardId);

        subscriptionRepository.updateSubscription(request, new ResponseCallback<SubscriptionDetailsResponse>() {
            @Override
            public void onError(ErrorResponse error) {
                if(subscriptionCallbacks != null) {
                    subscriptionCallbacks.onActivateError();
                }
            }

            @Override
            public void onSuccess(SubscriptionDetailsResponse response) {
                if(subscriptionCallbacks != null) {
                    // The response is mapped only when callbacks exist.
                    SubscriptionDetails details = response.mapToSubscriptionDetails();
                    subscriptionCallbacks.onActivated(details);
                }
            }
        });
    }

    /**
     * Cancellation reuses the card id already on details, so only the status differs from the
     * current subscription.
     */
    void cancelSubscription(SubscriptionDetails details) {
        SubscriptionRequest request = new SubscriptionRequest(
                details.subscriptionId,
                SubscriptionRepository.SubscriptionStatus.CANCELLED,
                details.cardId);

        subscriptionRepository.updateSubscription(request, new ResponseCallback<SubscriptionDetailsResponse>() {
            @Override
            public void onError(ErrorResponse error) {
                if(subscriptionCallbacks != null) {
                    subscriptionCallbacks.onCancelError();
                }
            }

            @Override
            public void onSuccess(SubscriptionDetailsResponse response) {
                if(subscriptionCallbacks != null) {
                    SubscriptionDetails details = response.mapToSubscriptionDetails();
                    subscriptionCallbacks.onCancelled(details);
                }
            }
        });
    }

    void retrieveSubscription(SubscriptionDetails details) {
        // A lookup needs only the subscription id; status and card are sent as null.
        SubscriptionRequest request = new SubscriptionRequest(details.subscriptionId, null, null);
        subscriptionRepository.getSubscriptionDetails(request, new ResponseCallback<SubscriptionRetrieveResponse>() {
            @Override
            public void onError(ErrorResponse error) {
                if(subscriptionCallbacks != null) {
                    subscriptionCallbacks.onRetrieveError();
                }
            }

            @Override
            public void onSuccess(SubscriptionRetrieveResponse response) {
                if(subscriptionCallbacks != null) {
                    SubscriptionDetails details = response.mapToSubscriptionDetails();
                    subscriptionCallbacks.onDetailsRetrieved(details);
                }
            }
        });
    }

    /***
     * Get details
     *
     * @return The current subscription details
     */
    SubscriptionDetails getDetails() {
        return details;
    }

    /***
     * Sets the last set of subscription details
     *
     * @param subscription The subscription
     */
    void setDetails(SubscriptionDetails subscription) {
        this.details = subscription;
    }

    /**
     * Reads the building's enable_stripe_subscription_source flag, so buildingData must be
     * non-null. The presenter reads this once at construction.
     */
    boolean isStripeEnabled() {
        return buildingData.enable_stripe_subscription_source;
    }

    /**
     * Loads cards through getStripeCardsAsync. On failure only error.message is passed on, so the
     * repository must report a non-null error.
     */
    void loadCards() {
        cardRepository.getStripeCardsAsync(new ResponseCallback<List<CardModel>>() {
            @Override
            public void onError(ErrorResponse error) {
                if(subscriptionCallbacks != null) {
                    subscriptionCallbacks.onCardsError(error.message);
                }
            }

            @Override
            public void onSuccess(List<CardModel> cards) {
                if(subscriptionCallbacks != null) {
                    subscriptionCallbacks.onCardsLoaded(cards);
                }
            }
        });
    }

    /**
     * Result channel for the interactor's calls: each subscription request has one success and one
     * error method, and card loading delivers either a list or an error message.
     */
    interface SubscriptionDetailsCallbacks {
        void onActivated(SubscriptionDetails details);

        void onActivateError();

        void onDetailsRetrieved(SubscriptionDetails details);

        void onRetrieveError();

        void onCancelled(SubscriptionDetails details);

        void onCancelError();

        void onCardsLoaded(List<CardModel> cards);

        void onCardsError(String message);
    }
}
