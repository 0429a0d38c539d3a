package app.access;

import android.app.Application;

import com.allegion.accesssdk.enums.AlSdkEnvironment;

import java.util.Map;
import java.util.UUID;

/**
 * The configuration the SDK runs with: the host application, the subscription key and the
 * properties given to configure. The property "apiBaseUrl" points the SDK's API calls at a server.
 */
public final class SdkConfig {
  static final String API_BASE_URL = "apiBaseUrl";

  private final Application application;
  private final UUID subscriptionKey;
  private final Map<String, String> properties;

  SdkConfig(Application application, UUID subscriptionKey, Map<String, String> properties) {
    this.application = application;
    this.subscriptionKey = subscriptionKey;
    this.properties = properties;
  }

  public Application getApplication() {
    return application;
  }

  public UUID getSubscriptionKey() {
    return subscriptionKey;
  }

  public String getApiBaseUrl() {
    String url = properties.get(API_BASE_URL);
    return url != null ? url : AlSdkEnvironment.getCurrent().getApiBaseUrl();
  }
}
