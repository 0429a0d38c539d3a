/*
 * Dagger component that joins the work module with the dependencies from
 * SdkScheduledTasksDependenciesModule and hands out the advertiser restarter to workers.
 */
package co.rallaro.sdk.tasks.di

import co.rallaro.sdk.dimodules.SdkScheduledTasksDependenciesModule
import co.rallaro.sdk.tasks.advertiserguard.AdvertiserReStarter
import dagger.Component

@Component(
    modules = [SdkScheduledTasksWorkModule::class],
    dependencies = [SdkScheduledTasksDependenciesModule::class]
)
interface SdkScheduledTasksWorkComponent {
    fun advertiserReStarter(): AdvertiserReStarter
}
