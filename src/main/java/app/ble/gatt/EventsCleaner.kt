package app.ble.gatt

import com.assaabloy.mobilekeys.api.internal.statistics.ValidEventFilter

/** Replaces the uploader's set of wanted events by the one the server sent. */
class EventsCleaner(private val uploader: StatisticsUploader) : (Set<String>) -> Unit {
    override fun invoke(events: Set<String>) {
        uploader.eventFilter = ValidEventFilter(events)
    }
}
