package co.rallaro.sdk.util;

import co.rallaro.sdk.api.ProxyEvent;

/** Tells the host app of the SDK's server events. */
public interface ProxyEventListener {
    void onAuthRemovedEvent();

    void onAuthRevokeEvent(ProxyEvent event);

    void onCardUpdate(String cardId);

    void onInvalidateTokens(ProxyEvent event);

    void onRefreshTokens(ProxyEvent event);
}
