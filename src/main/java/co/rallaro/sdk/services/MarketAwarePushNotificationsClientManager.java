package co.rallaro.sdk.services;

import android.content.Context;

/** Registers the app for the SDK's push messages. */
public interface MarketAwarePushNotificationsClientManager {
    void init(Context context, String googleApiProject);
}
