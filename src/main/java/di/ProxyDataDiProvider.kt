package di

import co.rallaro.sdk.di.NetworkDependencies
import co.rallaro.sdk.dimodules.SdkNetworkDependenciesModule
import co.rallaro.sdk.dimodules.SdkScheduledTasksDependenciesModule
import co.rallaro.sdk.tasks.advertiserguard.AdvertiserReStarterImpl

/**
 * Holds the SDK dependencies that ProxySDK.init hands over, for the parts built outside it (the
 * scheduled-task workers and the receipts collector). A process that has not run init yet (a
 * worker started by the system) gets the same dependencies built here.
 */
object ProxyDataDiProvider {
    private var tasksModule: SdkScheduledTasksDependenciesModule? = null
    private var networkModule: SdkNetworkDependenciesModule? = null

    @JvmStatic
    @Synchronized
    fun init(network: SdkNetworkDependenciesModule, tasks: SdkScheduledTasksDependenciesModule) {
        networkModule = network
        tasksModule = tasks
    }

    @JvmStatic
    @Synchronized
    fun getInstance(): SdkScheduledTasksDependenciesModule =
        tasksModule ?: SdkScheduledTasksDependenciesModule(AdvertiserReStarterImpl()).also { tasksModule = it }

    @JvmStatic
    @Synchronized
    fun getNetworkModule(): SdkNetworkDependenciesModule =
        networkModule ?: SdkNetworkDependenciesModule(
            NetworkDependencies.buildUserAgentBuilder(),
            NetworkDependencies.buildOauthTokenProvider(),
        ).also { networkModule = it }
}
