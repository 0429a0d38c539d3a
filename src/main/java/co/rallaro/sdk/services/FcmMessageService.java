package co.rallaro.sdk.services;

import co.rallaro.sdk.ProxySDK;
import co.rallaro.sdk.util.NotificationUtil;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import timber.log.Timber;

/**
 * Handles push messages and token changes. SDK-specific work is skipped while ProxySDK has no
 * component.
 */
public class FcmMessageService extends FirebaseMessagingService {

    private boolean isClientNotification(RemoteMessage remoteMessage) {
        return remoteMessage.getNotification() != null;
    }

    private void logMessageData(RemoteMessage remoteMessage) {
        if (remoteMessage.getData().size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (String key : remoteMessage.getData().keySet()) {
                sb.append(String.format("%s=%s\n",
                        key,
                        remoteMessage.getData().get(key)
                ));
            }
            Timber.i("Message: %s", sb.toString());
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Timber.d("onMessageReceived: %s at: %s",
                remoteMessage.getFrom(),
                remoteMessage.getSentTime());

        // Raw message data is logged only when ProxySDK.isProduction() is false.
        if (!ProxySDK.isProduction())
            logMessageData(remoteMessage);

        // Only process if ProxySDK is initialized, otherwise just forward
        super.onMessageReceived(remoteMessage);
        // super is always called. Notification handling follows only once the SDK component
        // exists.
        if (ProxySDK.getComponent() != null) {

            // Forward the FCM to NotificationUtil iff it's for the current user
            if (NotificationUtil.isNotificationForCurrentUser(remoteMessage.getData())) {
                NotificationUtil.processRemoteNotification(remoteMessage.getData());
            }

            // Log time the client notification was received, if a clientNotification exists.
            if (this.isClientNotification(remoteMessage)) {
                NotificationUtil.logRemoteNotificationReceived();
            }
        }

    }

    /**
     * There are two scenarios when onNewToken is called:
     * 1) When a new token is generated on initial app startup
     * 2) Whenever an existing token is changed
     * Under #2, there are three scenarios when the existing token is changed:
     * A) App is restored to a new device
     * B) User uninstalls/reinstalls the app
     * C) User clears app data
     * This method is called asynchronously. We can not place any of our inits here!
     */
    @Override
    public void onNewToken(String s) {
        Timber.d("onNewToken");
        super.onNewToken(s);
        // A token delivered before the SDK component exists is not stored by this method.
        if (ProxySDK.getComponent() != null) {
            ProxySDK.getComponent().fcmTokenSetting().set(s);
        }

    }
}
