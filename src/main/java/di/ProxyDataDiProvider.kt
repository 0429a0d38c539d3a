package di

import co.rallaro.sdk.dimodules.SdkScheduledTasksDependenciesModule
import co.rallaro.sdk.tasks.advertiserguard.AdvertiserReStarterImpl

/**
 * The SDK dependencies that its scheduled-task workers are built with.
 */
object ProxyDataDiProvider {
    private val module by lazy { SdkScheduledTasksDependenciesModule(AdvertiserReStarterImpl()) }

    @JvmStatic
    fun getInstance(): SdkScheduledTasksDependenciesModule = module
}
