/*
 * Loads classes by name through the given Android context's class loader.
 */
package co.rallaro.telemetry.core

import android.content.Context
import event.TelemetryClassLoader

class TelemetryClassLoaderImpl(override val context: Context) : TelemetryClassLoader {
  override fun load(className: String): Class<*> {
    return context.classLoader.loadClass(className)
  }
}
