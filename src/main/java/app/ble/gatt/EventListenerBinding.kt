/*
 * Routes bus events to one listener at a time. registerReceiver stores the listener and subscribes
 * this receiver for listenerType; onEvent then hands each event and that listener to the
 * dispatcher.
 */
package app.ble.gatt

import android.content.Context
import com.assaabloy.mobilekeys.api.EventReceiver

internal open class EventListenerBinding<ListenerType : Any?>(
    context: Context,
    private val listenerType: Class<*>,
    private val dispatcher: Dispatcher<ListenerType>,
) : EventReceiver {

    private var listener: ListenerType? = null

    /**
     * The bus is looked up with the application context.
     */
    private val registry = EventBus.getInstance(context.applicationContext)

    override fun onEvent(event: Any) {
        // After unregisterReceiver the listener is null, so any event that still arrives is
        // dropped.
        listener?.let { targetListener -> dispatcher.dispatch(targetListener, event) }
    }

    open fun registerReceiver(listener: ListenerType) {
        this.listener = listener
        registry.register(this, listenerType)
    }

    open fun unregisterReceiver() {
        listener = null
        registry.unregister(this, listenerType)
    }

    internal fun interface Dispatcher<T> {
        fun dispatch(listener: T, event: Any?)
    }
}
