/*
 * Builds a new Room database named px_telemetry on the application context on each call, dropping
 * and recreating its tables when no migration covers a schema change, and creates a new dispatcher
 * provider.
 */
package co.rallaro.telemetry.di

import android.content.Context
import androidx.room.Room
import co.rallaro.telemetry.data.TelemetryDatabase
import event.DispatcherProvider

class TelemetryModule {
    fun provideTelemetryDatabase(context: Context): TelemetryDatabase =
        Room.databaseBuilder(context.applicationContext, TelemetryDatabase::class.java, "px_telemetry")
            .fallbackToDestructiveMigration()
            .build()

    fun provideDispatcher(): DispatcherProvider = DispatcherProvider()
}
