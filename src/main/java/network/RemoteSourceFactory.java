/*
 * Dagger factory that builds a TokenAuthInterceptor from two injected providers, a user-agent
 * builder and an OAuth token provider; create wraps the constructor, and get resolves both
 * providers on every call, so each call yields a new interceptor.
 */
package network;

import app.network.TokenAuthInterceptor;
import co.rallaro.common.network.OauthTokenProvider;
import co.rallaro.common.network.UserAgentBuilder;
import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Builds the interceptor that adds the SDK's bearer token to requests.
 */
public final class RemoteSourceFactory implements Factory<TokenAuthInterceptor> {
  private final Provider<UserAgentBuilder> userAgentBuilderProvider;
  private final Provider<OauthTokenProvider> oauthTokenProviderProvider;

  public RemoteSourceFactory(Provider<UserAgentBuilder> userAgentBuilderProvider,
      Provider<OauthTokenProvider> oauthTokenProviderProvider) {
    this.userAgentBuilderProvider = userAgentBuilderProvider;
    this.oauthTokenProviderProvider = oauthTokenProviderProvider;
  }

  public static RemoteSourceFactory create(Provider<UserAgentBuilder> userAgentBuilderProvider,
      Provider<OauthTokenProvider> oauthTokenProviderProvider) {
    return new RemoteSourceFactory(userAgentBuilderProvider, oauthTokenProviderProvider);
  }

  @Override
  public TokenAuthInterceptor get() {
    // Providers are read here rather than in the constructor, so what they hand out is looked up
    // only when an interceptor is actually requested.
    return new TokenAuthInterceptor(userAgentBuilderProvider.get(), oauthTokenProviderProvider.get());
  }
}
