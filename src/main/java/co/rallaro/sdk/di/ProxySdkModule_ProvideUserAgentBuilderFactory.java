/*
 * Adapts ProxySdkModule into a Provider of UserAgentBuilder: get() forwards to the static provide
 * method, which calls the module and rejects a null result.
 */
package co.rallaro.sdk.di;

import co.rallaro.common.network.UserAgentBuilder;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ProxySdkModule_ProvideUserAgentBuilderFactory implements Factory<UserAgentBuilder> {
  private final ProxySdkModule module;

  public ProxySdkModule_ProvideUserAgentBuilderFactory(ProxySdkModule module) {
    this.module = module;
  }

  @Override
  public UserAgentBuilder get() {
    return provideUserAgentBuilder(module);
  }

  public static ProxySdkModule_ProvideUserAgentBuilderFactory create(ProxySdkModule module) {
    return new ProxySdkModule_ProvideUserAgentBuilderFactory(module);
  }

  /**
   * Callable without a factory instance; checkNotNullFromProvides throws a NullPointerException if
   * the module returns null.
   */
  public static UserAgentBuilder provideUserAgentBuilder(ProxySdkModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideUserAgentBuilder());
  }
}
