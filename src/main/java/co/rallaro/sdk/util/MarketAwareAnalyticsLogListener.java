package co.rallaro.sdk.util;

import android.os.Bundle;

/**
 * Receives the SDK's analytics events, so the host app can send them to its analytics.
 */
public interface MarketAwareAnalyticsLogListener {
    void onLogEvent(String name, Bundle params);
}
