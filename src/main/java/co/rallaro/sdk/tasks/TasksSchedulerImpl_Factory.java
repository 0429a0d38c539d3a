/*
 * Builds TasksSchedulerImpl instances for dependency injection. get() takes a fresh
 * RemoteWorkManager from the provider on each call and passes it to the constructor, so nothing is
 * cached here and each call yields a new scheduler.
 */
package co.rallaro.sdk.tasks;

import androidx.work.multiprocess.RemoteWorkManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TasksSchedulerImpl_Factory implements Factory<TasksSchedulerImpl> {
  private final Provider<RemoteWorkManager> remoteWorkManagerProvider;

  public TasksSchedulerImpl_Factory(Provider<RemoteWorkManager> remoteWorkManagerProvider) {
    this.remoteWorkManagerProvider = remoteWorkManagerProvider;
  }

  public static TasksSchedulerImpl_Factory create(
      Provider<RemoteWorkManager> remoteWorkManagerProvider) {
    return new TasksSchedulerImpl_Factory(remoteWorkManagerProvider);
  }

  /**
   * Static entry point that bypasses the provider and wraps a manager the caller already holds.
   */
  public static TasksSchedulerImpl newInstance(RemoteWorkManager remoteWorkManager) {
    return new TasksSchedulerImpl(remoteWorkManager);
  }

  @Override
  public TasksSchedulerImpl get() {
    return newInstance(remoteWorkManagerProvider.get());
  }
}
