/*
 * Supplies the geofence Room database as one instance per component, plus its DAO and a
 * ManagerScope created anew on each injection.
 */
package geofence

import android.content.Context
import androidx.room.Room
import co.rallaro.geofence.data.GeoFenceDatabase
import dagger.Module
import dagger.Provides
import dao.GeoFenceDao
import javax.inject.Singleton
import app.geofence2.ManagerScope

@Module
class GeoFenceModule {

    @Provides
    @Singleton
    fun provideDatabase(
        context: Context
    ): GeoFenceDatabase {
        // After a schema version change with no migration, the stored geofences are dropped and
        // rebuilt. Multi-instance invalidation keeps observers in other processes in sync with
        // writes.
        return Room
            .databaseBuilder(context, GeoFenceDatabase::class.java, "GeoFence")
            .fallbackToDestructiveMigration()
            .enableMultiInstanceInvalidation()
            .build()
    }

    @Provides
    fun provideDao(
        database: GeoFenceDatabase
    ): GeoFenceDao {
        return database.geoFenceDao
    }

    @Provides
    fun provideConfig(): ManagerScope {
        return ManagerScope.create()
    }

}
