package event

import android.content.Context

/** The repository's name for a [TelemetryCollector]. */
typealias EventCollector = TelemetryCollector

/**
 * Sends pending events somewhere; loaded by class name, so it needs a no-argument constructor or
 * one that takes a single Context.
 */
interface TelemetryCollector {
    fun collect(
        events: List<Pair<Long, Event>>,
        onCollected: (Long) -> Unit,
        onProcessing: (Long) -> Unit,
        onFailed: (Long, Throwable?) -> Unit,
    )

    fun stop() {}

    companion object {
        fun load(classLoader: TelemetryClassLoader, className: String): TelemetryCollector {
            val type = classLoader.load(className)
            val instance = try {
                type.getConstructor(Context::class.java).newInstance(classLoader.context)
            } catch (e: NoSuchMethodException) {
                type.getConstructor().newInstance()
            }
            return instance as TelemetryCollector
        }
    }
}
