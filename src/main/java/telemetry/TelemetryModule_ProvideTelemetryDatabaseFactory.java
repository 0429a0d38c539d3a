/*
 * Lets Dagger obtain the TelemetryDatabase from a TelemetryModule. The factory keeps the module
 * and a Context provider. Each get() asks the provider for a Context and passes both to the static
 * provideTelemetryDatabase, which calls the module and checks the result for null.
 */
package telemetry;

import android.content.Context;
import co.rallaro.telemetry.data.TelemetryDatabase;
import co.rallaro.telemetry.di.TelemetryModule;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class TelemetryModule_ProvideTelemetryDatabaseFactory implements Factory<TelemetryDatabase> {
  private final TelemetryModule module;
  private final Provider<Context> contextProvider;

  public TelemetryModule_ProvideTelemetryDatabaseFactory(TelemetryModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public TelemetryDatabase get() {
    // The Context is read from its provider on every get(), not at construction, so each call goes
    // back through the module.
    return provideTelemetryDatabase(module, contextProvider.get());
  }

  public static TelemetryModule_ProvideTelemetryDatabaseFactory create(TelemetryModule module, Provider<Context> contextProvider) {
    return new TelemetryModule_ProvideTelemetryDatabaseFactory(module, contextProvider);
  }

  public static TelemetryDatabase provideTelemetryDatabase(TelemetryModule instance, Context context) {
    return Preconditions.checkNotNullFromProvides(instance.provideTelemetryDatabase(context));
  }
}
