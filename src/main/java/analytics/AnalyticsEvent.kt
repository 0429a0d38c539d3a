package analytics

/**
 * One usage event that AnalyticsTracker queues in a file and uploads with putAnalyticsEvents.
 */
class AnalyticsEvent {
    var eventName: String? = null
    var eventCategory: String? = null
    var eventLabel: String? = null
    var eventExtra: String? = null
    var params: Map<String, String>? = null
    var timestamp: String? = null
}
