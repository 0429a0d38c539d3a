/*
 * Lets Dagger obtain a DispatcherProvider from a TelemetryModule. get() hands the module it was
 * built with to the static provideDispatcher, which calls the module's provider method.
 */
package telemetry;

import co.rallaro.telemetry.di.TelemetryModule;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import event.DispatcherProvider;

public final class TelemetryModule_ProvideDispatcherFactory implements Factory<DispatcherProvider> {
  private final TelemetryModule module;

  public TelemetryModule_ProvideDispatcherFactory(TelemetryModule module) {
    this.module = module;
  }

  @Override
  public DispatcherProvider get() {
    return provideDispatcher(module);
  }

  public static TelemetryModule_ProvideDispatcherFactory create(TelemetryModule module) {
    return new TelemetryModule_ProvideDispatcherFactory(module);
  }

  public static DispatcherProvider provideDispatcher(TelemetryModule instance) {
    // checkNotNullFromProvides throws if the module returns null, so callers of get() never
    // receive null.
    return Preconditions.checkNotNullFromProvides(instance.provideDispatcher());
  }
}
