/*
 * Adapts SdkNetworkDependenciesModule into a Provider of OauthTokenProvider. The factory holds the
 * module, and each get() goes through the static provide method, so a fresh call to the module
 * happens every time.
 */
package co.rallaro.sdk.dimodules;

import co.rallaro.common.network.OauthTokenProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SdkNetworkDependenciesModule_ProvideOauthTokenProviderFactory implements Factory<OauthTokenProvider> {
  private final SdkNetworkDependenciesModule module;

  public SdkNetworkDependenciesModule_ProvideOauthTokenProviderFactory(
      SdkNetworkDependenciesModule module) {
    this.module = module;
  }

  @Override
  public OauthTokenProvider get() {
    return provideOauthTokenProvider(module);
  }

  public static SdkNetworkDependenciesModule_ProvideOauthTokenProviderFactory create(
      SdkNetworkDependenciesModule module) {
    return new SdkNetworkDependenciesModule_ProvideOauthTokenProviderFactory(module);
  }

  /**
   * Usable directly by a component without building a factory; throws a NullPointerException if
   * the module returns null.
   */
  public static OauthTokenProvider provideOauthTokenProvider(SdkNetworkDependenciesModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideOauthTokenProvider());
  }
}
