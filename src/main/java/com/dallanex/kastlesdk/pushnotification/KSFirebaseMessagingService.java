/*
 * Forwards Firebase Cloud Messaging callbacks to the push notification interactor that the
 * DallanexManager singleton supplies. A received message is passed on as the string form of its
 * data map, and a new token is passed on and then logged. The interactor is looked up lazily when
 * a message arrives, and looked up again on every token.
 */
package com.dallanex.kastlesdk.pushnotification;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.dallanex.kastlesdk.KSPushNotificationInteractor;
import com.dallanex.kastlesdk.DallanexManager;
import com.dallanex.kastlesdk.logging.KSLogger;

public class KSFirebaseMessagingService extends FirebaseMessagingService {

    private static final String logTag = KSFirebaseMessagingService.class.getCanonicalName();

    private KSPushNotificationInteractor pushInteractor;
    private DallanexManager dallanexManager;

    private void initDependencies(){
        dallanexManager = DallanexManager.getInstance();
        pushInteractor = dallanexManager.fetchPushNotificationInteractor();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // The lookup runs only while the field is still null, so a message works whether or not a
        // token callback ran first.
        if (pushInteractor == null) initDependencies();
        pushInteractor.processReceivedMessage(remoteMessage.getData().toString());
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // Every new token repeats the lookup, and the null check skips the hand-off when the
        // manager supplies no interactor.
        initDependencies();
        if (pushInteractor != null) pushInteractor.processToken(token);

        KSLogger.i(KSFirebaseMessagingService.class, logTag, "Token received from vendorsdk");
    }
}
