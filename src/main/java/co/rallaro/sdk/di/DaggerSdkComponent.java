/*
 * Builds the SDK's object graph for one application Context. The Factory creates the three modules
 * and passes them with the Context to the constructor, which stores them and sets up the one
 * cached Radar provider. Every other accessor builds its objects anew on each call, chaining
 * private helpers from the database through the repository and use cases up to PxTelemetryImpl.
 * The stored Context and modules are the only state these helpers share.
 */
package co.rallaro.sdk.di;

import android.content.Context;

import androidx.work.multiprocess.RemoteWorkManager;

import co.rallaro.radar.model.Radar;
import co.rallaro.sdk.dimodules.SdkWorkManagerModule;
import co.rallaro.sdk.dimodules.SdkWorkManagerModule_ProvideRemoteWorkManagerFactory;
import co.rallaro.sdk.tasks.TasksScheduler;
import co.rallaro.sdk.tasks.di.SdkScheduledTasksWorkModule;
import co.rallaro.sdk.tasks.di.SdkScheduledTasksWorkModule_ProvideTaskSchedulerFactory;
import co.rallaro.telemetry.core.ClearAllUseCase;
import co.rallaro.telemetry.core.CollectPendingEventsUseCase;
import co.rallaro.telemetry.core.FixProcessingEventsUseCase;
import co.rallaro.telemetry.core.LogEventUseCase;
import co.rallaro.telemetry.core.PurgeEventsUseCase;
import co.rallaro.telemetry.core.PxTelemetry;
import co.rallaro.telemetry.core.PxTelemetryImpl;
import co.rallaro.telemetry.core.QueueWorkUseCase;
import co.rallaro.telemetry.core.RegisterCollectorUseCase;
import co.rallaro.telemetry.core.ResetCollectorsUseCase;
import co.rallaro.telemetry.core.TelemetryClassLoaderImpl;
import co.rallaro.telemetry.data.TelemetryDatabase;
import co.rallaro.telemetry.data.TelemetryRepositoryImpl;
import co.rallaro.telemetry.di.TelemetryModule;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import radar.RadarServiceDataParserFactory;
import radar.RadarFactory;

import event.TelemetryScope;

import telemetry.TelemetryModule_ProvideDispatcherFactory;
import telemetry.TelemetryModule_ProvideTelemetryDatabaseFactory;

public final class DaggerSdkComponent implements SdkComponent {
  private final DaggerSdkComponent sdkComponent = this;

  private final TelemetryModule telemetryModule;

  private final Context context;

  private final SdkWorkManagerModule sdkWorkManagerModule;

  private final SdkScheduledTasksWorkModule sdkScheduledTasksWorkModule;

  /**
   * Wrapped in DoubleCheck, so the first get() builds the Radar and later calls, from any thread,
   * return that same instance.
   */
  private Provider<Radar> radarProvider;

  private void initialize(final SdkWorkManagerModule sdkWorkManagerModuleParam, final SdkScheduledTasksWorkModule sdkScheduledTasksWorkModuleParam, final TelemetryModule telemetryModuleParam, final Context contextParam) {
    // Only Radar is cached in a field; every other binding is built on demand by the helper
    // methods below.
    this.radarProvider = DoubleCheck.provider(RadarFactory.create(RadarServiceDataParserFactory.create()));
  }

  /**
   * Asks the telemetry module on every call; whether the same database comes back is up to the
   * module.
   */
  private TelemetryDatabase telemetryDatabase() {
    return TelemetryModule_ProvideTelemetryDatabaseFactory.provideTelemetryDatabase(telemetryModule, context);
  }

  /**
   * Each call wraps the database in a new repository, so every use case below receives its own
   * repository.
   */
  private TelemetryRepositoryImpl telemetryRepositoryImpl() {
    return new TelemetryRepositoryImpl(telemetryDatabase());
  }

  private RegisterCollectorUseCase registerCollectorUseCase() {
    return new RegisterCollectorUseCase(telemetryClassLoaderImpl(), telemetryRepositoryImpl());
  }

  private TelemetryClassLoaderImpl telemetryClassLoaderImpl() {
    return new TelemetryClassLoaderImpl(context);
  }

  private QueueWorkUseCase queueWorkUseCase() {
    return new QueueWorkUseCase(remoteWorkManager());
  }

  private RemoteWorkManager remoteWorkManager() {
    return SdkWorkManagerModule_ProvideRemoteWorkManagerFactory.provideRemoteWorkManager(sdkWorkManagerModule, context);
  }

  private LogEventUseCase logEventUseCase() {
    return new LogEventUseCase(telemetryRepositoryImpl());
  }

  private ResetCollectorsUseCase resetCollectorsUseCase() {
    return new ResetCollectorsUseCase(telemetryRepositoryImpl());
  }

  private CollectPendingEventsUseCase collectPendingEventsUseCase() {
    return new CollectPendingEventsUseCase(telemetryRepositoryImpl(), telemetryClassLoaderImpl());
  }

  private FixProcessingEventsUseCase fixProcessingEventsUseCase() {
    return new FixProcessingEventsUseCase(telemetryRepositoryImpl());
  }

  private PurgeEventsUseCase purgeEventsUseCase() {
    return new PurgeEventsUseCase(telemetryRepositoryImpl());
  }

  private ClearAllUseCase clearAllUseCase() {
    return new ClearAllUseCase(telemetryRepositoryImpl());
  }

  private PxTelemetryImpl pxTelemetryImpl() {
    // Builds all eight use cases, the module's dispatcher and a new TelemetryScope, so two
    // getTelemetry calls yield two independent graphs.
    return new PxTelemetryImpl(queueWorkUseCase(), logEventUseCase(), resetCollectorsUseCase(), purgeEventsUseCase(), fixProcessingEventsUseCase(), collectPendingEventsUseCase(), registerCollectorUseCase(), clearAllUseCase(), TelemetryModule_ProvideDispatcherFactory.provideDispatcher(telemetryModule), new TelemetryScope());
  }

  private DaggerSdkComponent(final SdkWorkManagerModule sdkWorkManagerModuleParam, final SdkScheduledTasksWorkModule sdkScheduledTasksWorkModuleParam, final TelemetryModule telemetryModuleParam, final Context contextParam) {

    // These fields must be set here, because the helper methods read them on every call instead of
    // taking them as arguments.
    this.sdkScheduledTasksWorkModule = sdkScheduledTasksWorkModuleParam;
    this.sdkWorkManagerModule = sdkWorkManagerModuleParam;
    this.context = contextParam;
    this.telemetryModule = telemetryModuleParam;
    initialize(sdkWorkManagerModuleParam, sdkScheduledTasksWorkModuleParam, telemetryModuleParam, contextParam);

  }

  public static SdkComponent.Factory factory() {
    return new DaggerSdkComponent.Factory();
  }

  private static final class Factory implements SdkComponent.Factory {
    @Override
    public SdkComponent create(final Context context) {
      // A null Context fails here with a NullPointerException, before any module is created.
      Preconditions.checkNotNull(context);

      // Each component gets its own new module instances, so two components from the same factory
      // share none.
      return new DaggerSdkComponent(new SdkWorkManagerModule(), new SdkScheduledTasksWorkModule(), new TelemetryModule(), context);
    }
  }

  @Override
  public Context getApplicationContext() {
    return context;
  }

  @Override
  public Radar getRadar() {
    return radarProvider.get();
  }

  @Override
  public PxTelemetry getTelemetry() {
    return pxTelemetryImpl();
  }

  @Override
  public TasksScheduler tasksScheduler() {
    // Fetches a RemoteWorkManager through the work manager module on each call and hands it to the
    // scheduled tasks module.
    return SdkScheduledTasksWorkModule_ProvideTaskSchedulerFactory.provideTaskScheduler(sdkScheduledTasksWorkModule, remoteWorkManager());
  }
}
