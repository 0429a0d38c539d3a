/*
 * Collects Closeable resources and closes them newest first, attempting each one and rethrowing
 * only the first failure afterwards.
 */
package app.ble.gatt

import java.io.Closeable

class CloseableStack : Closeable {
    private val closeables = mutableListOf<Closeable>()

    fun <T : Closeable> register(closeable: T): T = closeable.also { closeables += closeable }

    override fun close() {
        var e: Throwable? = null
        for (closeable in closeables.reversed()) {
            try {
                closeable.close()
            } catch (ex: Throwable) {
                // Keeps the earliest failure; later ones are discarded.
                if (e == null) {
                    e = ex
                }
            }
        }
        e?.let { throw it }
    }
}
