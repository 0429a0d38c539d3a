/*
 * Dagger singleton graph built from GeoFenceModule through a factory that binds the Context. It
 * injects the geofence transition receiver and the worker, and hands out the GeoFencesManager.
 */
package geofence

import android.content.Context
import co.rallaro.geofence.GeoFencesManager
import co.rallaro.geofence.core.GeoFenceWorker
import co.rallaro.geofence.receiver.GeoFenceTransitionsBroadcastReceiver
import dagger.BindsInstance
import dagger.Component
import javax.inject.Singleton

@Singleton
@Component(modules = [GeoFenceModule::class])
interface GeoFenceComponent {

    fun injectReceiver(receiver: GeoFenceTransitionsBroadcastReceiver)

    fun injectWorker(geoFenceWorker: GeoFenceWorker)

    fun getManager(): GeoFencesManager

    @Component.Factory
    fun interface Factory {
        fun create(@BindsInstance context: Context): GeoFenceComponent
    }

}
