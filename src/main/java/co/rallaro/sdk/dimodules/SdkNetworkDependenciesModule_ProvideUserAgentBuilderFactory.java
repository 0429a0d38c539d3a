/*
 * Adapts SdkNetworkDependenciesModule into a Provider of UserAgentBuilder. The factory holds the
 * module, and each get() goes through the static provide method, so a fresh call to the module
 * happens every time.
 */
package co.rallaro.sdk.dimodules;

import co.rallaro.common.network.UserAgentBuilder;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SdkNetworkDependenciesModule_ProvideUserAgentBuilderFactory implements Factory<UserAgentBuilder> {
  private final SdkNetworkDependenciesModule module;

  public SdkNetworkDependenciesModule_ProvideUserAgentBuilderFactory(
      SdkNetworkDependenciesModule module) {
    this.module = module;
  }

  @Override
  public UserAgentBuilder get() {
    return provideUserAgentBuilder(module);
  }

  public static SdkNetworkDependenciesModule_ProvideUserAgentBuilderFactory create(
      SdkNetworkDependenciesModule module) {
    return new SdkNetworkDependenciesModule_ProvideUserAgentBuilderFactory(module);
  }

  /**
   * Usable directly by a component without building a factory; throws a NullPointerException if
   * the module returns null.
   */
  public static UserAgentBuilder provideUserAgentBuilder(SdkNetworkDependenciesModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideUserAgentBuilder());
  }
}
