/*
 * Adapts ProxySdkModule into a Provider of OauthTokenProvider: get() forwards to the static
 * provide method, which calls the module and rejects a null result.
 */
package co.rallaro.sdk.di;

import co.rallaro.common.network.OauthTokenProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ProxySdkModule_ProvideOauthTokenProviderFactory implements Factory<OauthTokenProvider> {
  private final ProxySdkModule module;

  public ProxySdkModule_ProvideOauthTokenProviderFactory(ProxySdkModule module) {
    this.module = module;
  }

  @Override
  public OauthTokenProvider get() {
    return provideOauthTokenProvider(module);
  }

  public static ProxySdkModule_ProvideOauthTokenProviderFactory create(ProxySdkModule module) {
    return new ProxySdkModule_ProvideOauthTokenProviderFactory(module);
  }

  /**
   * Callable without a factory instance; checkNotNullFromProvides throws a NullPointerException if
   * the module returns null.
   */
  public static OauthTokenProvider provideOauthTokenProvider(ProxySdkModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideOauthTokenProvider());
  }
}
