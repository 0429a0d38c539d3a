/*
 * Returns the AdvertiserReStarter it was constructed with, so callers share one instance.
 */
package co.rallaro.sdk.dimodules

import co.rallaro.sdk.tasks.advertiserguard.AdvertiserReStarter

class SdkScheduledTasksDependenciesModule(
    private val advertiserReStarter: AdvertiserReStarter
) {
    fun provideAdvertiserReStarter(): AdvertiserReStarter {
        return advertiserReStarter
    }
}
