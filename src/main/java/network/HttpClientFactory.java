/*
 * Dagger factory that supplies an OkHttpClient whose one added interceptor is a
 * UserAgentInterceptor built from the injected UserAgentBuilder provider; create wraps the
 * constructor and get does the building.
 */
package network;

import app.network.UserAgentInterceptor;
import co.rallaro.common.network.UserAgentBuilder;
import dagger.internal.Factory;
import javax.inject.Provider;
import okhttp3.OkHttpClient;

/**
 * Builds the SDK's base OkHttpClient, which sends the SDK's user agent on every request.
 */
public final class HttpClientFactory implements Factory<OkHttpClient> {
  private final Provider<UserAgentBuilder> userAgentBuilderProvider;

  public HttpClientFactory(Provider<UserAgentBuilder> userAgentBuilderProvider) {
    this.userAgentBuilderProvider = userAgentBuilderProvider;
  }

  public static HttpClientFactory create(Provider<UserAgentBuilder> userAgentBuilderProvider) {
    return new HttpClientFactory(userAgentBuilderProvider);
  }

  @Override
  public OkHttpClient get() {
    // Each call builds a fresh client and reads the provider at that moment, so clients built at
    // different times do not share an instance.
    return new OkHttpClient.Builder()
        .addInterceptor(new UserAgentInterceptor(userAgentBuilderProvider.get()))
        .build();
  }
}
