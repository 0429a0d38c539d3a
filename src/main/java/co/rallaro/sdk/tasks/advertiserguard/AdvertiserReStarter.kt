package co.rallaro.sdk.tasks.advertiserguard

import android.content.Context

/**
 * Restarts the advertiser
 */
fun interface AdvertiserReStarter {
    /**
     * Restart the advertiser
     */
    fun restart(context: Context)
}
