/*
 * Adapts SdkScheduledTasksDependenciesModule into a Provider of AdvertiserReStarter. The factory
 * keeps only the module, and each get() calls the static provide method, so the module is asked
 * again on every request and nothing is cached here.
 */
package co.rallaro.sdk.dimodules;

import co.rallaro.sdk.tasks.advertiserguard.AdvertiserReStarter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SdkScheduledTasksDependenciesModule_ProvideAdvertiserReStarterFactory implements Factory<AdvertiserReStarter> {
  private final SdkScheduledTasksDependenciesModule module;

  public SdkScheduledTasksDependenciesModule_ProvideAdvertiserReStarterFactory(
      SdkScheduledTasksDependenciesModule module) {
    this.module = module;
  }

  @Override
  public AdvertiserReStarter get() {
    return provideAdvertiserReStarter(module);
  }

  public static SdkScheduledTasksDependenciesModule_ProvideAdvertiserReStarterFactory create(
      SdkScheduledTasksDependenciesModule module) {
    return new SdkScheduledTasksDependenciesModule_ProvideAdvertiserReStarterFactory(module);
  }

  /**
   * Usable directly without a factory instance; checkNotNullFromProvides throws a
   * NullPointerException when the module returns null.
   */
  public static AdvertiserReStarter provideAdvertiserReStarter(
      SdkScheduledTasksDependenciesModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideAdvertiserReStarter());
  }
}
