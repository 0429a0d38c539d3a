/*
 * Turns push notifications into ProxyEvent objects and routes each by type to an SDK-side action,
 * then forwards it to one optional listener. Auth revocation stops services, clears caches and
 * revokes the token; token invalidation clears one target's fixture cache; a token refresh does
 * that invalidation and then refreshes the target card. In every handler the SDK action runs
 * before the listener is told. Alerts that have a title and a message are posted as app
 * notifications, followed by a summary notification.
 */
package co.rallaro.sdk.util;

import android.app.NotificationManager;
import android.content.Context;
import android.text.TextUtils;

import co.rallaro.sdk.ProxySDK;
import co.rallaro.sdk.api.ProxyAlert;
import co.rallaro.sdk.api.ProxyEvent;
import co.rallaro.sdk.api.PushNotification;
import co.rallaro.sdk.api.http.ApiCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import timber.log.Timber;

public class ProxyEventUtil {

    /**
     * Null until setEventListener is called; every callback checks it, so with no listener only
     * the SDK-side actions run.
     */
    private ProxyEventListener listener;

    private void performInvalidateTokens(ProxyEvent event) {
        Timber.i("[%s] performInvalidateTokens", event.eventTarget);

        // A null or empty target skips both calls, but the log line above still runs and prints
        // the target as it is.
        if (event.eventTarget != null && (event.eventTarget.length() > 0)) {
            ProxySDK.clearFixtureCache(event.eventTarget);
            ProxySDK.closeAllIgnoredSessions();
        }
    }

    private void performRefreshToken(ProxyEvent event) {
        Timber.i("[%s] performRefreshToken", event.eventTarget);

        // Runs the invalidation first, so for a target of "abc" the order is
        // clearFixtureCache("abc"), closeAllIgnoredSessions, refreshCard(["abc"]), then
        // resetPresenceManager.
        performInvalidateTokens(event);

        if (event.eventTarget != null && (event.eventTarget.length() > 0)) {
            List<String> cardIds = new ArrayList<>();
            cardIds.add(event.eventTarget);
            ProxySDK.refreshCard(cardIds);
            ProxySDK.resetPresenceManager();
        } else {
            Timber.w("performRefreshToken eventTarget is invalid");
        }
    }

    private void performRevokeAuth() {
        Timber.i("performRevokeAuth");

        ProxySDK.unbindBleAdvertiserService(null);
        ProxySDK.unbindBleScannerService(null);
        ProxySDK.stopGeoFencesService();
        ProxySDK.stopBleServices(null);
        ProxySDK.invalidateCaches();

        // Local services and caches are torn down before the server call; the outcome of
        // revokeToken is only logged and never reaches the listener.
        ProxySDK.revokeToken(new ApiCallback<Void>() {
            @Override
            public void onFailure(Throwable cause) {
                Timber.w("Failed to revoke token: %s", cause.getMessage());
            }

            @Override
            public void onSuccess(Void result) {
                Timber.d("Token successfully revoked");
            }
        });
    }

    /**
     * Routes to the public on...Event handlers, so an event from a push gets the same actions and
     * listener callbacks as a direct call to those handlers.
     */
    private void sendEvent(ProxyEvent event) {
        switch (event.eventType) {
            case AUTH_REVOKE:
                onAuthRevokeEvent(event);
                break;
            case INVALIDATE_TOKENS:
                onInvalidateTokensEvent(event);
                break;
            case REFRESH_TOKENS:
                onRefreshTokensEvent(event);
                break;
            case UNKNOWN:
                Timber.d("Unknown Event - ignoring");
                break;
        }
    }

    public void handlePushNotifications(List<PushNotification> notifications) {
        for (PushNotification notification : notifications) {
            // Each notification becomes an event tagged with the push source, with its id, type,
            // target and timestamp copied over, and events are dispatched in list order.
            ProxyEvent event = new ProxyEvent(
                    ProxyEvent.EventSource.PUSH_NOTIFICATION,
                    notification.eventId,
                    notification.eventType,
                    notification.eventTarget,
                    notification.eventTimestamp);

            sendEvent(event);
        }
    }

    public void onAuthRemovedEvent() {
        if (listener != null) {
            listener.onAuthRemovedEvent();
        }
    }

    public void onAuthRevokeEvent(ProxyEvent event) {
        performRevokeAuth();

        // The listener hears onAuthRevokeEvent with the event and then, through the call below,
        // onAuthRemovedEvent with no argument.
        if (listener != null) {
            listener.onAuthRevokeEvent(event);
        }

        onAuthRemovedEvent();
    }

    public void onCardUpdate(String cardID) {
        if (listener != null) {
            listener.onCardUpdate(cardID);
        }
    }

    public void onInvalidateTokensEvent(ProxyEvent event) {
        performInvalidateTokens(event);

        if (listener != null) {
            listener.onInvalidateTokens(event);
        }
    }

    public void onProxyAlert(ProxyAlert proxyAlert) {
        showAppNotificationForAlert(proxyAlert);
    }

    public void onRefreshTokensEvent(ProxyEvent event) {
        performRefreshToken(event);

        if (listener != null) {
            listener.onRefreshTokens(event);
        }
    }

    public void setEventListener(ProxyEventListener listener) {
        this.listener = listener;
    }

    public void showAppNotificationForAlert(ProxyAlert proxyAlert) {
        // Both title and message must be non-empty; if either is null or empty, nothing is posted.
        if (!TextUtils.isEmpty(proxyAlert.alertTitle)
                && !TextUtils.isEmpty(proxyAlert.alertMessage)) {
            NotificationManager mNotifyMgr =
                    (NotificationManager) ProxySDK.getComponent().context()
                            .getSystemService(Context.NOTIFICATION_SERVICE);

            if (mNotifyMgr != null) {
                // Each alert gets a random id, so a new alert normally appears alongside earlier
                // ones, while the summary always uses id 2 and is replaced on every call.
                mNotifyMgr.notify(
                        new Random().nextInt(),
                        NotificationUtil.getAppNotification(
                                ProxySDK.getComponent().context(),
                                proxyAlert.alertTitle,
                                proxyAlert.alertMessage,
                                true));

                // Post summary notification
                mNotifyMgr.notify(
                        2,
                        NotificationUtil.getAppSummaryNotification(
                                ProxySDK.getComponent().context()));
            }
        }
    }

}
