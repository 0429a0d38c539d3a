package com.dallanex.kastlesdk;

/**
 * Hands push messages and new push tokens to the SDK (DallanexManager.fetchPushNotificationInteractor()).
 */
public interface KSPushNotificationInteractor {

    void processReceivedMessage(String message);

    void processToken(String token);
}

