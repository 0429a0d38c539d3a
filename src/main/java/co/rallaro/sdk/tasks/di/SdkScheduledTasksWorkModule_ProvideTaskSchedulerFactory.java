/*
 * Turns SdkScheduledTasksWorkModule.provideTaskScheduler into a TasksScheduler provider. get()
 * pulls a RemoteWorkManager from the provider and passes it, with the module, to the static
 * helper. Each call invokes the module again, so any single instance must come from the module or
 * an outer scope.
 */
package co.rallaro.sdk.tasks.di;

import androidx.work.multiprocess.RemoteWorkManager;

import co.rallaro.sdk.tasks.TasksScheduler;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class SdkScheduledTasksWorkModule_ProvideTaskSchedulerFactory implements Factory<TasksScheduler> {
  private final SdkScheduledTasksWorkModule module;

  private final Provider<RemoteWorkManager> remoteWorkManagerProvider;

  public SdkScheduledTasksWorkModule_ProvideTaskSchedulerFactory(SdkScheduledTasksWorkModule module,
      Provider<RemoteWorkManager> remoteWorkManagerProvider) {
    this.module = module;
    this.remoteWorkManagerProvider = remoteWorkManagerProvider;
  }

  public static SdkScheduledTasksWorkModule_ProvideTaskSchedulerFactory create(
      SdkScheduledTasksWorkModule module,
      Provider<RemoteWorkManager> remoteWorkManagerProvider) {
    return new SdkScheduledTasksWorkModule_ProvideTaskSchedulerFactory(module, remoteWorkManagerProvider);
  }

  public static TasksScheduler provideTaskScheduler(SdkScheduledTasksWorkModule instance,
      RemoteWorkManager remoteWorkManager) {
    // A null result from the module's provide method fails here with an exception, so callers of
    // get() never receive null.
    return Preconditions.checkNotNullFromProvides(instance.provideTaskScheduler(remoteWorkManager));
  }

  @Override
  public TasksScheduler get() {
    return provideTaskScheduler(module, remoteWorkManagerProvider.get());
  }
}
