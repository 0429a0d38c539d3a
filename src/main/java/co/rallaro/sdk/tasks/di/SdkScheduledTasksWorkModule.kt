/*
 * Dagger module that supplies the task scheduler as a TasksSchedulerImpl driven by the
 * RemoteWorkManager that the graph provides.
 */
package co.rallaro.sdk.tasks.di

import androidx.work.multiprocess.RemoteWorkManager
import co.rallaro.sdk.tasks.TasksScheduler
import co.rallaro.sdk.tasks.TasksSchedulerImpl
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
class SdkScheduledTasksWorkModule {
    @Provides
    @Singleton
    fun provideTaskScheduler(
        remoteWorkManager: RemoteWorkManager
    ): TasksScheduler {
        // The RemoteWorkManager must be bound elsewhere in the graph for this provider to resolve.
        return TasksSchedulerImpl(remoteWorkManager)
    }
}
