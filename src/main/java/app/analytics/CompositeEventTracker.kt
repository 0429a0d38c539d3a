/*
 * Fans each event out to every registered EventTracker in registration order, so one call can
 * reach several analytics back ends.
 */
package app.analytics

import android.util.Pair

open class CompositeEventTracker : EventTracker {
    /**
     * Starts empty, so events are dropped until addTracker is called. There is no removal, and
     * adding the same tracker twice delivers each event to it twice.
     */
    private var trackers: MutableList<EventTracker> = ArrayList()

    override fun trackSuccess(category: String, action: String, vararg args: Pair<String, out Any?>) {
        trackers.forEach { tracker ->
            tracker.trackSuccess(category, action, *args)
        }
    }

    override fun trackFailure(category: String, action: String, vararg args: Pair<String, out Any?>) {
        trackers.forEach { tracker ->
            tracker.trackFailure(category, action, *args)
        }
    }

    override fun track(category: String, action: String, vararg args: Pair<String, out Any?>) {
        trackers.forEach { tracker ->
            tracker.track(category, action, *args)
        }
    }

    fun addTracker(eventTracker: EventTracker) {
        trackers.add(eventTracker)
    }
}
